/*
 * Settings screen built from pref_main that hosts the rotation presenter. onCreateView creates an
 * OverlaySettings presenter, gives it the RotationViewModel, observes the view model's enabled
 * flag through RotationObserver, then sets the presenter up and starts it. Activity results and
 * destruction are forwarded to that presenter. The RotationView methods scroll to and tint the
 * auto-rotate row, clear that tint, and show a write-settings permission dialog that is built once
 * and dismissed in onDestroy.
 */
package app.overlay.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.c4x.quickreplyplus.R;

import java.util.Objects;

import kotlin.jdk7.AutoCloseableKt;

public final class RotationFragment extends PreferenceFragmentCompat
		implements RotationView {
	
	/**
	 * The presenter relating to 'RotationView'
	 */
	public RotationPresenter mPresenter;
	
	/**
	 * The auto-rotate row tinted by scrollToRotationSetting; clearHighlight and the detach
	 * listener reset it to transparent.
	 */
	public View highlightedView;
	
	/**
	 * The dialog asking for the write-settings permission, cached for reuse.
	 */
	public AlertDialog permissionDialog;
	
	@Override
	public void clearHighlight() {
		if (highlightedView != null)
			highlightedView.setBackgroundColor(Color.TRANSPARENT);
	}
	
	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// The base class runs this from its onCreate, so the preference tree exists before
		// onCreateView sets up the presenter.
		setPreferencesFromResource(R.xml.pref_main, rootKey);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the presenter unfiltered.
		mPresenter.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
							  ViewGroup container,
							  Bundle savedInstanceState) {
		// A new presenter and observer are made each time the view is created, while the view
		// model comes from this fragment's store, so its state survives view recreation.
		OverlaySettings presenter = new OverlaySettings(this);
		presenter.pageViewModel = new ViewModelProvider(this).get(RotationViewModel.class);
		
		LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
		// keep the preference in sync with the view model's state
		presenter.pageViewModel.enabled.observe(viewLifecycleOwner,
				new RotationObserver(presenter));
		
		mPresenter = presenter;
		presenter.setupPreferences();
		mPresenter.start();
		// The base class builds the list view that shows the preferences.
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A dialog still showing when the fragment is destroyed would leak its window, so it is
		// dismissed before the presenter is released.
		if (permissionDialog != null && permissionDialog.isShowing()) {
			//noinspection ConstantConditions
			permissionDialog.dismiss();
		}
		mPresenter.release();
	}
	
	/**
	 * scroll to the position of the rotation switch preference in the recyclerview
	 */
	@Override
	public void scrollToRotationSetting() {
		final String key = getString(R.string.sp_k_auto_rotate);
		scrollToPreference(key);
		// Before the list exists, scrollToPreference keeps the scroll for later and no row is
		// highlighted.
		if (getListView() == null) return;
		
		// Deferred 200 ms so the row lookup runs after the scroll request has been applied to the
		// list.
		getListView().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// find the position of the auto-rotate preference
					Context context = requireContext();
					// The row index comes from the XML, not the adapter: every start tag is
					// counted in document order, the root included.
					XmlResourceParser parser = context.getResources().getXml(R.xml.pref_main);
					// Starts at -1 so the root tag brings it to 0. For tags root, A, auto-rotate
					// it becomes 0 after root and 1 after A, and the match stops it at 1.
					int rotationOptionIndex = -1;
					Throwable failure = null;
					try {
						// Moves past START_DOCUMENT to the first real event.
						parser.next();
						int eventType = parser.getEventType();
						boolean found = false;
						while (eventType != XmlResourceParser.END_DOCUMENT) {
							if (eventType == XmlResourceParser.START_TAG) {
								int count = parser.getAttributeCount();
								boolean exist = false;
								for (int attr = 0; attr < count; attr++) {
									// Compares the raw attribute text, which for a string
									// reference is "@" and the resource id.
									if (Objects.equals("key", parser.getAttributeName(attr)) &&
											Objects.equals("@" + R.string.sp_k_auto_rotate, parser.getAttributeValue(attr)
													.toString())) {
										exist = true;
										break;
									}
								}
								if (exist) {
									found = true;
									break;
								}
								rotationOptionIndex += 1;
							}
							eventType = parser.next();
						}
						// When no tag matches, the count of all tags is discarded and -1 is used.
						if (!found) rotationOptionIndex = -1;
					} catch (Throwable throwable) {
						failure = throwable;
						// Recorded so that closeFinally adds any close error to this one as
						// suppressed instead of hiding it.
						throw throwable;
					} finally {
						AutoCloseableKt.closeFinally(parser, failure);
					}
					
					// Only a row that is currently laid out has a holder, so otherwise nothing is
					// tinted.
					RecyclerView.ViewHolder holder = getListView().findViewHolderForLayoutPosition(rotationOptionIndex);
					highlightedView = holder != null ? holder.itemView : null;
					if (highlightedView != null) {
						highlightedView.setBackgroundColor(requireContext().getColor(R.color
								.color_highlight));
					}
					
					if (highlightedView != null) {
						// Clears the tint when the row leaves the window, for example when
						// scrolled off, so a row view that is later reused does not keep it.
						highlightedView.addOnAttachStateChangeListener(new View
								.OnAttachStateChangeListener() {
							@Override
							public void onViewAttachedToWindow(View v) {
							}
							
							@Override
							public void onViewDetachedFromWindow(View v) {
								if (highlightedView != null)
									highlightedView.setBackgroundColor(Color.TRANSPARENT);
							}
						});
					}
					getListView().smoothScrollToPosition(14);
				} catch (Throwable throwable) {
					// The original throwable, checked or not, leaves run() unwrapped.
					throw rethrow(throwable);
				}
			}
			
			// rethrows checked exceptions unchanged
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				// The cast is unchecked and erased, so the throwable is thrown as is. The call
				// site infers T as RuntimeException, which avoids a throws clause.
				throw (T) thrown;
			}
		}, 200);
	}
	
	@Override
	public void showPermissionDialog() {
		// Built only on the first call and reused after that.
		if (permissionDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.dialog_tit_permission);
			builder.setMessage(R.string.dialog_msg_write_settings);
			// Not cancelable: back or an outside tap will not close it, only the buttons.
			builder.setCancelable(false);
			// A null listener still dismisses the dialog when Cancel is pressed.
			builder.setNegativeButton(R.string.dialog_btn_cancel, null);
			builder.setPositiveButton(R.string.dialog_btn_permission_go, new
					DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(Settings
									.ACTION_MANAGE_WRITE_SETTINGS);
							Context context = requireContext();
							// The package: URI opens the write-settings page for this app rather
							// than the general list.
							intent.setData(Uri.parse("package:" + context.getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							RotationFragment.this.startActivity(intent);
						}
					});
			permissionDialog = builder.create();
		}
		
		//noinspection ConstantConditions
		permissionDialog.show();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}

/*
 * Shows the about page, whose version name flows from the presenter into AboutViewModel's LiveData
 * and from there, through VersionNameObserver, into the version_name TextView. onCreate builds the
 * first value with longPressed false. onCreateView binds the observer to the view lifecycle and
 * makes a long click flip longPressed and push a rebuilt name. onViewCreated wires the logo and
 * buttons to presenter listeners, found through an id cache that onDestroyView clears. The
 * presenter is created in onCreate and released in onDestroy.
 */
package app.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.c4x.quickreplyplus.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class AboutFragment extends Fragment implements AboutView {
	public AboutViewModel viewModel;
	
	public AboutPresenter presenter;
	
	/**
	 * Toggled by a long click on the version name; selects how the version name is built.
	 */
	public boolean longPressed;// false
	
	/**
	 * The value is set before any view exists, so the observer attached in onCreateView receives
	 * it as soon as it becomes active.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = new SettingsPresenter(this);
		AboutViewModel viewModel = new ViewModelProvider(this).get(AboutViewModel.class);
		AboutPresenter presenter = this.presenter;
		if (presenter == null) {
			// Intrinsics throws here, so the throw that follows is never reached.
			Intrinsics.throwUninitializedPropertyAccessException("presenter");
			throw null;
		}
		String versionName = presenter.buildVersionName(longPressed);
		if (versionName == null) {
			Intrinsics.checkNotNullParameter(null, "versionName");
			throw null;
		} else {
			viewModel.mutableVersionName.setValue(versionName);
			this.viewModel = viewModel;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
						 ViewGroup container,
						 Bundle savedInstanceState) {
		if (inflater == null) {
			Intrinsics.checkNotNullParameter(null, "inflater");
			throw null;
		} else {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View root = inflater.inflate(R.layout.fragment_about, container, false);
			final TextView txtVersionName=(TextView) root.findViewById(R.id.version_name);
			
			LifecycleOwner lifecycleOwner=getViewLifecycleOwner();
			if (null != lifecycleOwner) {
				AboutViewModel viewModel=this.viewModel;
				if (null != viewModel) {
					// Bound to the view lifecycle, so the observer stops at onDestroyView and a
					// recreated view gets a new one.
					viewModel.versionName.observe(lifecycleOwner,new VersionNameObserver(txtVersionName));
					
					txtVersionName.setOnLongClickListener(new View.OnLongClickListener() {
						/**
						 * Called when a view has been clicked and held.
						 *
						 * @param v
						 * The view that was clicked and held.
						 * @return true if the callback consumed the long click, false otherwise.
						 */
						@Override
						public final boolean onLongClick(View v) {
							AboutFragment it = AboutFragment.this;
							// Each long click alternates the flag, giving false, true, false and
							// so on, and the name is rebuilt for the new state.
							it.longPressed = !it.longPressed;
							
							AboutViewModel viewModel=it.viewModel;
							if (viewModel!=null) {
								//noinspection ConstantConditions
								String versionName=it.presenter.buildVersionName(it.longPressed);
								if (versionName!=null) {
									viewModel.mutableVersionName.setValue(versionName);
								} else {
									Intrinsics.checkNotNullParameter(null, "versionName");
									throw null;
								}
							} else {
								Intrinsics.throwUninitializedPropertyAccessException("viewModel");
								throw null;
							}
							// Returning true consumes the long click, so releasing the press does
							// not also fire a normal click.
							return true;
						}
					});
					return root;
				}
				
				Intrinsics.throwUninitializedPropertyAccessException("viewModel");
				throw null;
			}
			
			throw new IllegalStateException("Can't access the Fragment View's LifecycleOwner " +
					"when getView() is null i.e., before onCreateView() or after onDestroyView()");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		AboutPresenter presenter = this.presenter;
		if (presenter == null) {
			Intrinsics.throwUninitializedPropertyAccessException("presenter");
			throw null;
		} else {
			// The presenter is released here rather than in onDestroyView, because it is created
			// in onCreate and outlives view recreation.
			presenter.release();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cached views belong to the destroyed hierarchy, and clearing them makes the next
		// lookup search the new view.
		HashMap map = viewCache;
		if (map != null) {
			map.clear();
		}
	}
	
	/**
	 * Each lookup goes through findCachedView, which returns null when getView() is null or the id
	 * is absent.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (view != null) {
			((ImageView) findCachedView(R.id.app_logo))
					.setOnClickListener(presenter.getLogoClickListener());
			((TextView) findCachedView(R.id.btnUpdate))
					.setOnClickListener(presenter.getUpdateClickListener());
			((TextView) findCachedView(R.id.btnGuide))
					.setOnClickListener(presenter.getGuideClickListener());
			((TextView) findCachedView(R.id.btnReport))
					.setOnClickListener(presenter.getReportClickListener());
			((TextView) findCachedView(R.id.btnUpdateLog))
					.setOnClickListener(presenter.getUpdateLogClickListener());
			((TextView) findCachedView(R.id.btnDonate))
					.setOnClickListener(presenter.getDonateClickListener());
			((TextView) findCachedView(R.id.btnDonate))
					.setOnLongClickListener(presenter.getDonateLongClickListener());
		} else {
			Intrinsics.checkNotNullParameter(null, "view");
			throw null;
		}
	}
	
	/**
	 * Returns the view with id i, searching getView() only on a cache miss and storing the result
	 * under the boxed id. It returns null before a view exists. An id that is not found is stored
	 * as null, which reads as a miss again on the next call.
	 */
	public View findCachedView(int i) {
		if (this.viewCache == null) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get(Integer.valueOf(i));
		if (view == null) {
			View view2 = getView();
			if (view2 == null) {
				return null;
			}
			view = view2.findViewById(i);
			this.viewCache.put(Integer.valueOf(i), view);
		}
		return view;
	}
	
	/**
	 * Maps view id to view; it stays null until the first findCachedView call creates it.
	 */
	public HashMap viewCache;
}

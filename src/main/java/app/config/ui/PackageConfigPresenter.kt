/*
 * Drives a screen where the user picks installed apps, per package and user id, and sets their
 * order, then stores that ordered selection. loadApps starts a background task that reads every
 * app from ConfigReader, sorts the apps and caches one icon bitmap per package and user. The task
 * also records the checked apps in configs as the saved baseline, then fills both adapters and
 * hands them the same icon map. The select adapter's listener moves items into and out of the
 * order adapter and keeps their index fields numbered from zero. saveOrder writes only when the
 * ordered list differs from configs, returning it to the view and rewriting the config table on a
 * worker thread.
 */
package app.config.ui

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserHandle
import android.widget.Toast

import app.model.PkgSelectItem
import app.model.UserPkgName
import app.core.db.IconConfigDBHelper
import app.core.util.BitmapUtils
import app.core.util.ConfigReader
import app.core.util.UserHandleReflect
import app.ui.adapter.AppOrderAdapter
import app.ui.adapter.AppSelectAdapter
import app.ui.adapter.AppSelectAdapter.OnAppSelectListener

import com.c4x.quickreplyplus.R

import androidx.recyclerview.widget.ItemTouchHelper

import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

class PackageConfigPresenter(private val view: MainView) : MainContract {
    private val context: Context = view.getContext()
    private val appAdapter: AppSelectAdapter = AppSelectAdapter(context)
    private val orderAdapter: AppOrderAdapter = AppOrderAdapter(context)
    private val store: ConfigReader = ConfigReader(context)
    /**
     * Checked entries as they were loaded; saveOrder compares against this list to skip a write
     * when nothing changed.
     */
    private val configs = ArrayList<UserPkgName>()
    /**
     * Keyed by package and user id; soft references let the garbage collector reclaim bitmaps
     * under memory pressure, and both adapters receive this same map in onPostExecute.
     */
    private val iconCache: HashMap<UserPkgName, SoftReference<Bitmap?>> =
        HashMap()

    override fun release() {
        appAdapter.items.clear()
        appAdapter.notifyDataSetChanged()
        orderAdapter.items.clear()
        orderAdapter.notifyDataSetChanged()
        // Recycle the cached icons and drop their references.
        iconCache.values.forEach { it.get()?.recycle();it.clear() }
        // The adapters hold this map itself rather than a copy, so clearing it also empties their
        // icon lookups.
        iconCache.clear()
    }

    override fun loadApps() {
        // The task keeps the presenter only through a weak reference, so a running load does not
        // keep it alive.
        LoadAppsTask(this).execute()
    }

    override fun getOrderAdapter(): AppOrderAdapter {
        // Each call builds a new ItemTouchHelper on the drag callback and passes it to the view to
        // attach.
        view.attachItemTouchHelper(ItemTouchHelper(orderAdapter.dragCallback))
        return orderAdapter
    }

    override fun saveOrder() {
        // Sorts by the items' natural ordering, so the saved list follows that order rather than
        // the order items were added.
        orderAdapter.items.sort()
        val list = orderAdapter.items.map {
            UserPkgName(it.pkgName, it.userId).apply {
                extraInfo = it.extraInfo
            }
        }
        // Counts as unchanged only when the sizes match and each position holds an equal entry
        // with equal extraInfo; swapping two apps changes two positions, so the check fails and
        // the save goes ahead.
        if (configs.size == list.size && configs.indices.all {
                configs[it] == list[it] && configs[it].extraInfo == list[it].extraInfo
            }) return
        val bundle = Bundle().apply { putParcelableArray("config", list.toTypedArray()) }
        // Result code 2 carries the list as a parcelable array under "config" in a Bundle under
        // "config".
        view.setResult(2, Intent().apply { putExtra("config", bundle) })
        Thread {
            (store.context.let { IconConfigDBHelper(it).writableDatabase }).use {
                val saved: Boolean = try {
                    // Every row is deleted and the list reinserted inside one transaction; if any
                    // step throws, endTransaction runs without setTransactionSuccessful and the
                    // old rows stay.
                    it.beginTransaction()
                    it.delete("config", null, null)
                    list.forEach { bean ->
                        val values = ContentValues().apply {
                            this.put("package_name", bean.pkgName)
                            // extraInfo was copied from the item's non-null field in the map
                            // above, so the assertion holds here.
                            this.put("_index", bean.extraInfo!!.index)
                            this.put("user_id", bean.userId)
                            this.put("is_multi_instance", bean.extraInfo!!.isMultiInstance)
                        }
                        it.insert("config", null, values)
                    }
                    it.setTransactionSuccessful()
                    true
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                } finally {
                    it.endTransaction()
                }
                val message =
                    context.getString(if (saved) R.string.text_save_success else R.string.text_save_fail)
                // The toast is shown on the main thread, so this worker ends and closes the database.
                Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_LONG).show() }
            }
        }.start()
    }

    override fun getAppAdapter(): AppSelectAdapter {
        appAdapter.listener = object : OnAppSelectListener {
            override fun onAppSelected(pkgSelectItem: PkgSelectItem) {
                orderAdapter.apply {
                    // The new item goes at the end with index equal to the old size, so with three
                    // items it gets index 3.
                    pkgSelectItem.index = items.size
                    pkgSelectItem.extraInfo.index = pkgSelectItem.index
                    pkgSelectItem.isChecked = true
                    items.add(pkgSelectItem)
                    notifyItemRangeInserted(items.size - 1, 1)
                    // The no-app hint changes only when the list goes from empty to one item, or
                    // back to empty.
                    if (itemCount == 1) {
                        view.setNoAppSelectedVisible(false)
                    }
                }
            }

            override fun onAppDeselected(pkgName: String, userId: Int) {
                orderAdapter.apply {
                    // Matching on both package and user id keeps the same package under two users
                    // as separate entries.
                    val index = items.indexOfFirst { it.pkgName == pkgName && it.userId == userId }
                    items.removeAt(index)
                    // Renumbers the rest after removal, so removing B from A, B, C leaves A at 0
                    // and C at 1.
                    items.forEachIndexed { pos, item ->
                        item.index = pos
                        item.extraInfo.index = pos
                    }
                    notifyItemRangeRemoved(index, 1)
                    if (itemCount == 0) view.setNoAppSelectedVisible(true)
                }
            }

        }
        return appAdapter
    }

    private class LoadAppsTask constructor(presenter: PackageConfigPresenter) :
        AsyncTask<Void, Void, ArrayList<PkgSelectItem>>() {
        /**
         * Each step fetches the presenter again and does nothing if it has been collected.
         */
        private val presenterRef: WeakReference<PackageConfigPresenter> = WeakReference(presenter)

        protected override fun onPreExecute() {
            super.onPreExecute()
            presenterRef.get()?.view?.showLoadingDialog()
        }

        /**
         * Yields an empty list when the presenter is gone, so onPostExecute still gets a non-null
         * result.
         */
        override fun doInBackground(vararg params: Void?): ArrayList<PkgSelectItem> = presenterRef.get()?.run {
            val prefixLoading = context.getString(R.string.text_loading)
            view.showMessage(context.getString(R.string.text_loading_config))
            val resultList = store.getAllAppsInfo()
            resultList.sort()
            // Tries the user-badged icon first, then the plain icon, then a bundled placeholder,
            // so every listed app gets a cache entry.
            fun PkgSelectItem.cacheIcon(context: Context, cache: HashMap<UserPkgName, SoftReference<Bitmap?>>, packageManager: PackageManager) {
                try {
                    // The user id is turned into a uid so getUserHandleForUid returns that user's
                    // handle for the badge.
                    val uid = UserHandleReflect.uidForUser(userId)
                    val icon = packageManager.getUserBadgedIcon(
                        packageManager.getApplicationIcon(pkgName),
                        UserHandle.getUserHandleForUid(uid)
                    )
                    cache[UserPkgName(pkgName, userId)] = SoftReference(BitmapUtils.toBitmap(context, icon, 0, 0, 12))
                } catch (e: Exception) {
                    // Fall back to the plain icon, then to the placeholder.
                    try {
                        val icon = packageManager.getApplicationIcon(pkgName)
                        cache[UserPkgName(pkgName, userId)] = SoftReference(BitmapUtils.toBitmap(context, icon, 0, 0, 12))
                    } catch (e: Exception) {
                        cache[UserPkgName(pkgName, userId)] = SoftReference(
                            BitmapUtils.bitmapFromResource(
                                context, R.drawable.ic_icon_unknown
                            )
                        )
                    }
                }
            }
            // Icons and the baseline are built only while both the view's context and the cache
            // are still reachable.
            presenterRef.get()?.view?.getContext()?.let { iconContext ->
                presenterRef.get()?.iconCache?.let { cache ->
                    val packageManager = context.packageManager
                    // The baseline is rebuilt from scratch on each load.
                    configs.clear()
                    resultList.forEachIndexed { index, item ->
                        view.showMessage("$prefixLoading($index/${resultList.size})\n${item.pkgName}${if (item.userId == 0) "" else "-${item.userId}"}")
                        item.cacheIcon(iconContext, cache, packageManager)
                        if (item.isChecked) configs.add(
                            UserPkgName(item.pkgName, item.userId).apply {
                                this.extraInfo!!.index = item.extraInfo.index
                                this.extraInfo!!.isMultiInstance = item.extraInfo.isMultiInstance
                            })
                    }
                }
            }
            resultList
        } ?: ArrayList()

        /**
         * Runs on the main thread, so both adapters are updated there.
         */
        override fun onPostExecute(result: ArrayList<PkgSelectItem>?) {
            super.onPostExecute(result)
            presenterRef.get()?.iconCache?.let { icons ->
                result?.let { lists ->
                    presenterRef.get()?.view?.setNoAppFoundVisible(lists.isEmpty())
                    presenterRef.get()?.appAdapter?.apply {
                        // Both adapters share the same item objects, so index and isChecked set on
                        // the order list below also show in the select list.
                        items = lists
                        items.forEach {
                            if (it.isChecked) selectedItems.add(it)
                        }
                        iconCache = icons
                        notifyDataSetChanged()
                    }
                    presenterRef.get()?.orderAdapter?.apply {
                        // Only checked items in their sorted order form the order list; they are
                        // then numbered from 0.
                        val newItems = ArrayList(lists.filter { it.isChecked })
                        if (newItems.isEmpty()) {
                            presenterRef.get()?.view?.setNoAppSelectedVisible(true)
                            items.clear()
                            notifyDataSetChanged()
                        } else {
                            presenterRef.get()?.view?.setNoAppSelectedVisible(false)
                        }
                        if (items.size > 0) items.clear()
                        items.addAll(newItems)
                        // Renumbering from zero keeps index, extraInfo.index and the list position
                        // equal, which the append in onAppSelected relies on.
                        items.forEachIndexed { index, item ->
                            item.index = index
                            item.isChecked = true
                            item.extraInfo.index = index
                        }
                        iconCache = icons
                        notifyDataSetChanged()
                    }
                }
                presenterRef.get()?.view?.dismissLoadingDialog()
            }
        }
    }
}

/*
 * Sends the user to a distributor's store page to rate this app. openStore checks whether the
 * store app named by bundleId is installed. If it is, it opens a market details link for this
 * app's own package, restricted to that store; otherwise it opens webURL with a view intent.
 * openStoreWithConfirmation puts an AlertDialog in front of this and calls the listener and then
 * openStore on the positive button. Launch failures are caught and logged and are never reported
 * to the caller.
 */
package com.garbelix.sdk.apprating

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garbelix.sdk.misc.R
import com.garbelix.util.LogUtils

class GPCDistributorAppStore(val name: String, private val bundleId: String, private val webURL: String) {
    companion object {
        val TAG: String = "GPCDistributorAppStore"
    }

    interface AppRatingConfirmationListener {
        fun onOK()
        fun onCancel()
    }

    /**
     * A custom layout dialog that forwards OK and Cancel clicks to its listener. The buttons are
     * looked up and wired in onCreate, and clicks that arrive before setConfirmationListener has
     * been called are dropped.
     */
    class ConfirmationDialog : Dialog, View.OnClickListener {
        private var listener: AppRatingConfirmationListener? = null
        private var okButton: Button? = null
        private var cancelButton: Button? = null
        private var titleView: TextView? = null

        private var marketName: String? = null

        constructor(context: Context) : super(context)

        constructor(context: Context, theme: Int) : super(context, theme)
        constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)

        fun setMarketName(marketName: String) {
            this.marketName = marketName
        }

        override fun onClick(v: View) {
            if (this.listener != null) {
                val id = v.id
                if (id == R.id.bt_ok) {
                    listener!!.onOK()
                }
                if (id == R.id.bt_cancel) {
                    listener!!.onCancel()
                }
            }
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.gpc_a_misc_apprating_confirmation_view)

            titleView = findViewById<View>(R.id.tv_title) as TextView

            okButton = findViewById<View>(R.id.bt_ok) as Button
            cancelButton = findViewById<View>(R.id.bt_cancel) as Button

            okButton!!.setOnClickListener(this)
            cancelButton!!.setOnClickListener(this)
        }

        fun setConfirmationListener(listener: AppRatingConfirmationListener) {
            this.listener = listener
        }
    }

    private fun launchWebPage(context: Context) {
        try {
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(webURL))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    private fun openMarketApp(context: Context, appPkg: String?, marketPkg: String?) {
        try {
            if (TextUtils.isEmpty(appPkg)) return
            var uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Without a market package, Android may offer any installed app that handles market
            // links.
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            LogUtils.e(TAG, "", e)
        }
    }

    fun openStore(context: Context) {
        val hasDistributor = isPackageInstalled(context, bundleId)

        if (hasDistributor) {
            // The store app is given this app's own package id, not the store's, so it opens this
            // app's listing.
            openMarketApp(context, getOwnPackageName(context), bundleId)
        } else {
            launchWebPage(context)
        }
    }

    /**
     * Builds a plain AlertDialog rather than ConfirmationDialog. Dismissing it with the back
     * button or an outside tap calls neither listener method.
     */
    fun openStoreWithConfirmation(context: Context, listener: AppRatingConfirmationListener?) {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(context)

        // The goto_market_tip string needs a format slot, which receives the store name.
        val message: String = String.format(context.getString(R.string.goto_market_tip), name)

        dialog.setTitle(message)
            .setNegativeButton(
                R.string.rate_later,
                DialogInterface.OnClickListener { dialog, _ ->
                    listener?.onCancel()
                })
            .setPositiveButton(
                R.string.rate,
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        listener?.onOK()
                        openStore(context)
                    }
                })
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Returns an empty string on any failure, which makes openMarketApp return without opening
     * anything.
     */
    private fun getOwnPackageName(context: Context): String {
        try {
            val info = context.packageManager
                .getPackageInfo(context.packageName, 0)
            return info.packageName
        } catch (e: Exception) {
            LogUtils.e(TAG, "Exception", e)
        }
        return ""
    }

    private fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        var packageNames: ArrayList<String?> = ArrayList<String?>()
        // Collects the names of the installed packages that the package manager returns and checks
        // membership by equality.
        val packageInfos: List<PackageInfo> = context.getPackageManager().getInstalledPackages(0)

        if (packageInfos != null) {
            for (packageInfo in packageInfos) {
                packageNames.add(packageInfo.packageName)
            }
        }
        return packageNames.contains(packageName)
    }
}

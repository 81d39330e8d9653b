/*
 * Shows the account screen: a banner, a stored privacy switch, a filing-number link and a list of
 * menu rows. Each row's tap opens a web page, an activity, a dialog or a version check. initView
 * wires the views through findCachedView, fills the list with loadMenuItems and hands it to
 * MineAdapter, whose click handler chooses its action by each row's title text. Account
 * cancellation and agreement revocation both post exitRunnable on delayHandler, which three
 * seconds later runs logoutAndExit to wipe stored login state and quit the app. The version check
 * runs in a coroutine kept in updateJob so onDestroy can cancel it.
 */
package com.dramenia.ui

import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.RecyclerView
import app.base.core.application.App
import app.dialog.ui.widget.CancelAccountDialog
import app.dialog.ui.widget.RevokeDialog
import app.dialog.ui.widget.UpdateDialog
import app.core.data.repository.ApiClient
import app.banner.ui.common.BannerHelper
import app.permission.ui.util.AppManager
import app.core.common.utils.AppUtils
import shared.common.core.util.ChannelUtil
import shared.common.core.util.LocalStore
import app.common.ui.util.StatusBarHelper
import app.permission.ui.util.UserManager
import app.permission.ui.util.VersionUtil
import app.permission.ui.util.ViewUtils
import app.core.common.utils.ToastUtils
import app.web.ui.activity.WebActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseBillFragment
import com.pkdkdw.cncjjd.rododjjd.ConfigRequest
import com.pkdkdw.cncjjd.rododjjd.MineItem
import com.pkdkdw.cncjjd.rododjjd.VersionInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class MineFragment : BaseBillFragment() {
    /**
     * Dialogs are created on first use and kept for reuse; each later tap registers its listener
     * again on the same instance before showing it.
     */
    private var cancelAccountAskDialog: CancelAccountDialog? = null
    private var cancelAccountDialog: CancelAccountDialog? = null
    private var revokeDialog: RevokeDialog? = null
    private lateinit var adapter: MineAdapter
    private var items: MutableList<MineItem> = mutableListOf()
    
    private var updateDialog: UpdateDialog? = null
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the delayed exit runnable; logoutAndExit clears it so that a pending exit posted by
     * both flows runs only once.
     */
    private var delayHandler: Handler = Handler(Looper.getMainLooper())
    
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        // Cancelling updateJob makes the update coroutine throw CancellationException, which its
        // catch block passes over without a toast. Only the most recent job is cancelled, because
        // each tap on the update row replaces updateJob.
        updateJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
    }
    /**
     * Shows the type 1 cancellation dialog. Confirming it shows a toast and posts exitRunnable to
     * run 3000 ms later on delayHandler, the same path the revoke dialog takes.
     */
    fun logoutDialog() {
        if (null == cancelAccountDialog) {
            cancelAccountDialog= CancelAccountDialog(requireContext(),1)
        }

        cancelAccountDialog?.setOnConfirmListener(object : CancelAccountDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(
                    requireContext(),
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                delayHandler.postDelayed(exitRunnable, 3000)
            }
        })

        cancelAccountDialog?.show()
    }
    private val exitRunnable =
        Runnable { logoutAndExit() }
    /**
     * Removes every pending callback on delayHandler first, so if both the cancel and revoke flows
     * posted exitRunnable, the second copy never runs. It then resets the stored permission, login
     * flag, token, phone and privacy switch, marks App as logged out and clears UserManager.
     * exitApp comes last, after every store write.
     */
    private fun logoutAndExit() {
        delayHandler.removeCallbacksAndMessages(null)
        LocalStore.put("permission", 0L)
        LocalStore.put("is_login", false)
        LocalStore.put("login_token", "")
        LocalStore.put("login_phone", "")
        App.setLoginState(false)
        LocalStore.put("person_p", false)
        UserManager.getInstance().clear()
        AppManager.getInstance().exitApp()
    }
    

    /**
     * Needs the fragment's view to exist: findCachedView returns null otherwise, and the non-null
     * casts below would then throw.
     */
    override fun initView() {
        LocalStore.put("isFirst4",true)
        BannerHelper.showBanner(requireActivity(), findCachedView(R.id.fl_container) as FrameLayout, 1)
        StatusBarHelper.setupTopBar(requireActivity(), findCachedView(R.id.rl_pro_top))
        StatusBarHelper.setLightMode(requireActivity(), false)
        (findCachedView(R.id.cb_switch) as CheckBox).isChecked=LocalStore.getBoolean("person_p")
        (findCachedView(R.id.cb_switch) as CheckBox).setOnCheckedChangeListener { _, isChecked -> LocalStore.put("person_p", isChecked) }
        // The adapter has to exist before loadMenuItems runs, because that method calls setList
        // and notifyDataSetChanged on it.
        adapter = MineAdapter()
        (findCachedView(R.id.rv_service) as RecyclerView).adapter = adapter
        loadMenuItems()
        // 备案号下划线
        (findCachedView(R.id.tv_beian) as TextView).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // The filing row opens the public record-query page in WebActivity and passes 1 as the
        // last argument, where the agreement rows pass 0.
        ViewUtils.bindClick(findCachedView(R.id.ll_beian) as LinearLayout, object : ViewUtils.OnClick {
            override fun onClick() {
                WebActivity.open(requireActivity(),"https://beian.miit.gov.cn/#/Integrated/recordQuery","备案",1)
            }
        })
    }

    /**
     * 加载菜单项
     */
    fun loadMenuItems() {
        // Clearing first keeps repeated calls from duplicating rows. Eight rows are always added.
        // A ninth, account cancellation, is added only when the channel string does not contain
        // "vivo". Titles must match MineAdapter's when branches exactly, since clicks are matched
        // by title.
        items.clear()
        items.add(MineItem("用户协议", R.mipmap.yhxy))
        items.add(MineItem("隐私协议", R.mipmap.yszc))
        items.add(MineItem("关于我们", R.mipmap.gywm))
        items.add(MineItem("意见反馈", R.mipmap.yjfk))
        items.add(MineItem("第三方SDK", R.mipmap.dtc))
        items.add(MineItem("个人信息", R.mipmap.grxx))
        items.add(MineItem("检测更新", R.mipmap.rjxx))
        items.add(MineItem("撤销协议", R.mipmap.cxxy))
        if(!ChannelUtil.getChannel(requireContext()).contains("vivo")) {
            items.add(MineItem("注销账号", R.mipmap.zxzh))
        }
        adapter.setList(items)
        adapter.notifyDataSetChanged()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getLayoutId(): Int = R.layout.fragment_mine

    @RequiresApi(23)
    override fun initData() {
    }
    private var updateJob: Job? = null


    /**
     * An inner class, so its click handlers can reach the fragment's dialogs, updateJob,
     * delayHandler and requireContext.
     */
    inner class MineAdapter :
        BaseQuickAdapter<MineItem, BaseViewHolder>(R.layout.item_privacy, null) {
        override fun convert(holder: BaseViewHolder, item: MineItem) {
            holder.setText(R.id.tv_title,item.name)
            holder.setImageResource(R.id.iv_left,item.img)
            // The listener is set on every bind, replacing any earlier one on a recycled row. A
            // title that matches no branch does nothing when tapped.
            holder.itemView.setOnClickListener {
                when (item.name) {
                    "用户协议" -> WebActivity.open(requireContext(),"user_agreement","用户协议",0)
                    "隐私协议" -> WebActivity.open(requireContext(),"privacy_agreement","隐私协议",0)
                    "第三方SDK" -> WebActivity.open(requireActivity(),"sdk_list_agreement","第三方SDK列表")
                    "个人信息" -> WebActivity.open(requireContext(),"detailed_list_agreement","收集个人信息明示清单")
                    "关于我们" -> {
                        requireActivity().startActivity<AboutActivity>()
                    }
                    "意见反馈" -> {
                        requireActivity().startActivity<FeedbackActivity>()
                    }
                    "注销账号" -> {
                        if (null == cancelAccountAskDialog) {
                            cancelAccountAskDialog = CancelAccountDialog(requireActivity(),0)
                        }
                        // Confirming this first dialog (CancelAccountDialog type 0) opens logoutDialog's
                        // type 1 dialog, so cancelling an account takes two confirmations.
                        cancelAccountAskDialog?.setOnConfirmListener(object : CancelAccountDialog.OnConfirmListener {
                            override fun onConfirm() {
                                logoutDialog()
                            }
                        })
                        cancelAccountAskDialog?.show()
                    }
                    "撤销协议" -> {
                        if (null == revokeDialog) {
                            revokeDialog= RevokeDialog(requireContext())
                        }
                        revokeDialog?.setOnRevokeListener(object : RevokeDialog.OnRevokeListener {
                            override fun onRevoke() {
                                Toast.makeText(
                                    requireContext(),
                                    "已撤销协议，3s后将自动退出应用",
                                    Toast.LENGTH_SHORT
                                ).show()
                                delayHandler.postDelayed(exitRunnable, 3000)
                            }
                        })

                        revokeDialog?.show()
                    }
                    "检测更新" -> {
                        // The request carries appSource, the current channel name and the config
                        // key version_message_info. The Ref holder only wraps it for use inside
                        // the coroutine.
                        val requestBody = Ref.ObjectRef<ConfigRequest>()
                        requestBody.element= ConfigRequest().apply {
                            appSource = "eczjzsc"
                        }
                        val channel = ChannelUtil.getChannel(requireContext())

                        requestBody.element?.channelName=channel
                        requestBody.element?.configKey="version_message_info"
                        // Launched on the main dispatcher, so after checkUpdate returns, the
                        // dialog and the toasts can touch the UI directly.
                        updateJob = CoroutineScope(Dispatchers.Main).launch {
                            try {
                                val response = ApiClient(1).create().checkUpdate(requestBody.element)
                                // An update is considered only when code is 200, data is present
                                // and configValue is a non-empty string. Any other response shows
                                // the already-up-to-date toast.
                                if (response.code == 200 && response.data != null && !response.data?.configValue.isNullOrEmpty()) {
                                    val bean= response.data
                                    val json= bean?.configValue
                                    val versionInfo = Gson().fromJson(json, VersionInfo::class.java)

                                    // With status 1, the parsed JSON decides: a dialog appears
                                    // only when VersionUtil.isNewer returns true for the installed
                                    // version name against versionId. If versionId is missing,
                                    // nothing is shown, not even the up-to-date toast.
                                    if(bean?.status==1){
                                        if (versionInfo != null && versionInfo.versionId != null) {
                                            if (VersionUtil.isNewer(
                                                    AppUtils.getVersionName(),
                                                    versionInfo.versionId!!
                                                )
                                            ) {
                                                // 显示更新对话框
                                                updateDialog=UpdateDialog(
                                                    requireActivity(),
                                                    versionInfo.versionId!!,
                                                    versionInfo.versionBody!!,
                                                    versionInfo.downloadUrl!!,
                                                    versionInfo.mustUpdate!!
                                                )
                                                updateDialog!!.show()
                                            }else{
                                                ToastUtils.show("您已是最新版本")
                                            }
                                        }
                                    }else{
                                        ToastUtils.show("您已是最新版本")
                                    }

                                }else{
                                    ToastUtils.show("您已是最新版本")
                                }
                            } catch (e: Exception) {
                                // CancellationException is excluded so that leaving the screen,
                                // which cancels updateJob in onDestroy, does not report a failed
                                // check. Network errors and Gson parse errors do show the failure
                                // toast.
                                if (e !is CancellationException) ToastUtils.show("检测更新失败")
                            }
                        }

                    }
                }
            }
        }
    }

    /** View 缓存 */
    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Looks a view up once and returns the stored copy afterwards. For example, the first call for
     * cb_switch runs findViewById and stores the result, and later calls read it from the map.
     * While the fragment has no view it returns null and stores nothing, so a later call can still
     * succeed.
     */
    fun findCachedView(viewId: Int): View? {
        var cached = viewCache[viewId]
        if (cached == null) {
            cached = view?.findViewById<View>(viewId) ?: return null
            viewCache[viewId] = cached
        }
        return cached
    }
    /**
     * Called from onDestroyView so that a recreated layout is looked up again instead of reusing
     * views from the old one.
     */
    private fun clearViewCache() {
        viewCache.clear()
    }
}

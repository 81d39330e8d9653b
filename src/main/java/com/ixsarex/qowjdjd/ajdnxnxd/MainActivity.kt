/*
 * Runs a four-tab bottom navigation that swaps fragments inside the tab_content container and
 * keeps the status bar font and tab highlight matched to the chosen tab. initViews first clears
 * any fragments the framework restored and shows the first tab, then wires one click listener per
 * tab. Each listener runs the same sequence in a single transaction: hide all cached fragments,
 * reset every tab to the unselected look, set the status bar font, add or show its own fragment,
 * mark its tab selected, and commit. The four nullable fields and the tabs' isSelected flags are
 * the state this sequence reads and writes.
 */
package com.ixsarex.qowjdjd.ajdnxnxd

import android.content.Intent
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.bbsjdkee.BaseActivity
import com.dramenia.ui.MineFragment
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.SizePickerFragment
import com.bellebex.app.ui.activity.MonthBillFragment
import com.ixsarex.qowjdjd.ajdnxnxd.splash.SplashActivity
import com.ixsarex.qowjdjd.ajdnxnxd.tax.SecondTabFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {
    // 记录上次点击返回键的时间戳
    private var lastBackPressedTime = 0L

    // 缓存四个Fragment实例，避免重复创建
    private var firstTabFragment: SizePickerFragment? = null
    private var thirdTabFragment: MonthBillFragment? = null
    private var fourthTabFragment: MineFragment? = null
    private var secondTabFragment: SecondTabFragment? = null

    // Two-step exit: the first press only shows a toast and stores its time, and a second press
    // finishes only if it comes soon enough.
    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms with the stored value 0 gives a gap over 2000, so a toast;
        // a press at 11500 ms gives 1500 and finishes; a press at 12500 ms would toast again and
        // restart the window. A gap of exactly 2000 also finishes.
        if (currentTime - lastBackPressedTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressedTime = currentTime
        } else {
            // 两次点击间隔不超过2秒，结束当前页面
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun initData() {

    }

    // A non-null bundle means the activity is being rebuilt; it then launches the splash screen in
    // a cleared task, and the rest of this method still runs.
    override fun initViews(savedInstanceState: Bundle?) {
        // Activity 被系统重建时
        if (savedInstanceState != null) {
            // 跳转到启动页，并清空 Activity 栈
            startActivity(Intent(this, SplashActivity::class.java).apply {
                // Together these flags make the splash activity the root of a fresh task and clear
                // the activities that were in it.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
        }
        // 记录进入时间
        val startTime = System.currentTimeMillis()
        // Must run before any listener fires, so that firstTabFragment is cached and tab one is
        // already marked selected.
        setupDefaultTab()
        ll_one.setOnClickListener {

            // Clicking the tab that is already selected does nothing, so no transaction is built
            // or committed.
            if (ll_one.isSelected) return@setOnClickListener
            // 开启 Fragment 事务
            val transaction = supportFragmentManager.beginTransaction()

            // 隐藏所有已创建的Fragment
            hideAllFragments(transaction)

            // 重置所有选项卡状态
            resetTabs()

            // Tabs one and two use dark status-bar text; tabs three and four switch it to light.
            with(ImmersionBar.with(this)) {
                statusBarDarkFont(true)
                init()
            }

            // 显示或初始化第一个Fragment
            if (firstTabFragment == null) {
                firstTabFragment = SizePickerFragment()
                // Created and added only on the first visit; later visits show the cached instance
                // instead of making a new one.
                transaction.add(R.id.tab_content, firstTabFragment!!)
            } else {
                transaction.show(firstTabFragment!!)
            }

            // 设置选中状态
            tv_one.setTextColor(resources.getColor(R.color.red3))
            iv_one.setImageResource(R.mipmap.home_blue)
            ll_one.isSelected = true

            // The hide, add and show calls all take effect on this one commit, so the tab switch
            // happens as a single step.
            transaction.commit() // 确保提交事务
        }

        ll_two.setOnClickListener {

            if (ll_two.isSelected) return@setOnClickListener
            // 开启 Fragment 事务
            val transaction = supportFragmentManager.beginTransaction()

            // 隐藏所有已创建的Fragment
            hideAllFragments(transaction)

            // 重置所有选项卡状态
            resetTabs()

            with(ImmersionBar.with(this)) {
                statusBarDarkFont(true)
                init()
            }

            // 显示或初始化第二个Fragment
            if (secondTabFragment == null) {
                secondTabFragment = SecondTabFragment()
                transaction.add(R.id.tab_content, secondTabFragment!!)
            } else {
                transaction.show(secondTabFragment!!)
            }

            // 设置选中状态
            tv_two.setTextColor(resources.getColor(R.color.red3))
            iv_two.setImageResource(R.mipmap.ch_hj)
            ll_two.isSelected = true

            transaction.commit() // 确保提交事务
        }

        ll_three.setOnClickListener {
            if (ll_three.isSelected) return@setOnClickListener
            // 开启 Fragment 事务
            val transaction = supportFragmentManager.beginTransaction()

            // 隐藏所有已创建的Fragment
            hideAllFragments(transaction)

            // 重置所有选项卡状态
            resetTabs()

            with(ImmersionBar.with(this@MainActivity)) {
                statusBarDarkFont(false)
                init()
            }

            // 显示或初始化第三个Fragment
            if (thirdTabFragment == null) {
                thirdTabFragment = MonthBillFragment()
                transaction.add(R.id.tab_content, thirdTabFragment!!)
            } else {
                transaction.show(thirdTabFragment!!)
            }

            // 设置选中状态
            tv_three.setTextColor(resources.getColor(R.color.red3))
            iv_three.setImageResource(R.mipmap.outline)
            ll_three.isSelected = true

            transaction.commit() // 确保提交事务
        }

        ll_four.setOnClickListener {
            if (ll_four.isSelected) return@setOnClickListener
            // 开启 Fragment 事务
            val transaction = supportFragmentManager.beginTransaction()

            // 隐藏所有已创建的Fragment
            hideAllFragments(transaction)

            // 重置所有选项卡状态
            resetTabs()

            with(ImmersionBar.with(this)) {
                statusBarDarkFont(false)
                init()
            }

            // 显示或初始化第四个Fragment
            if (fourthTabFragment == null) {
                fourthTabFragment = MineFragment()
                transaction.add(R.id.tab_content, fourthTabFragment!!)
            } else {
                transaction.show(fourthTabFragment!!)
            }

            // 设置选中状态
            tv_four.setTextColor(resources.getColor(R.color.red3))
            iv_four.setImageResource(R.mipmap.mine_check)
            ll_four.isSelected = true

            transaction.commit() // 确保提交事务
        }

    }

    // 重置所有选项卡状态的辅助函数
    private fun resetTabs() {
        // Clears all four selection flags; each listener calls this before marking its own tab, so
        // exactly one tab ends up selected.
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false

        // red4 is the unselected text colour; the listeners then paint the chosen tab red3.
        tv_one.setTextColor(resources.getColor(R.color.red4))
        tv_two.setTextColor(resources.getColor(R.color.red4))
        tv_three.setTextColor(resources.getColor(R.color.red4))
        tv_four.setTextColor(resources.getColor(R.color.red4))

        iv_one.setImageResource(R.mipmap.home)
        iv_two.setImageResource(R.mipmap.ch)
        iv_three.setImageResource(R.mipmap.ly)
        iv_four.setImageResource(R.mipmap.mine)
    }

    // 设置默认选中第一个Tab
    private fun setupDefaultTab() {
        // 手动移除所有 Fragment，包括被系统创建的
        val fragments = supportFragmentManager.fragments
        // After recreation the manager can already hold fragments that the cached fields do not
        // point to; each is removed in its own transaction so that none of them stays in the
        // container.
        if (fragments.size > 0) {
            for (fragment in fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }

        with(ImmersionBar.with(this)) {
            statusBarDarkFont(true)
            init()
        }
        // 初始化第一个Fragment
        firstTabFragment = SizePickerFragment()
        val transaction = supportFragmentManager.beginTransaction()
        // Committed after the removals, so it is queued behind them and the new SizePickerFragment
        // is the only fragment added here.
        transaction.add(R.id.tab_content, firstTabFragment!!).commit()

        // 设置选中状态
        tv_one.setTextColor(resources.getColor(R.color.red3))
        iv_one.setImageResource(R.mipmap.home_blue)
        ll_one.isSelected = true
    }

    // 隐藏所有Fragment的辅助函数
    private fun hideAllFragments(transaction: FragmentTransaction) {
        // Hides only fragments already created; null fields are skipped, so a tab that was never
        // visited has nothing to hide.
        firstTabFragment?.let { transaction.hide(it) }
        secondTabFragment?.let { transaction.hide(it) }
        thirdTabFragment?.let { transaction.hide(it) }
        fourthTabFragment?.let { transaction.hide(it) }
    }

    // Only delegates to the superclass; the cached fragments get no extra cleanup here.
    override fun onDestroy() {
        super.onDestroy()
    }
}

/*
 * Drives MainActivity under Robolectric and checks its bottom tab bar, its back-press exit and its
 * recreation from saved state. The `tabs` table holds, for each tab, the views, the page fragment
 * class, the icon resources for the selected and unselected states, and the expected status-bar
 * text shade. After every click, assertSelected checks all four rows against the chosen tab. Each
 * click is followed by idle so that posted fragment transactions and view updates have run before
 * anything is asserted. Page instances are recorded across clicks to prove that revisiting a tab
 * reuses its fragment instead of building a new one.
 */
package com.ixsarex.qowjdjd.ajdnxnxd

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bellebex.app.ui.activity.MonthBillFragment
import com.dramenia.ui.MineFragment
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.SizePickerFragment
import com.ixsarex.qowjdjd.ajdnxnxd.splash.SplashActivity
import com.ixsarex.qowjdjd.ajdnxnxd.tax.SecondTabFragment
import com.lxzj.photo.eczjzsc.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * ll is the clickable tab container, tv its label and iv its icon; on and off are the drawable
     * ids expected when the tab is selected or not, and darkFont means the light-status-bar flag
     * should be set.
     */
    private class Tab(val ll: Int, val tv: Int, val iv: Int, val page: Class<out Fragment>, val on: Int, val off: Int, val darkFont: Boolean)

    private val tabs = listOf(
        Tab(R.id.ll_one, R.id.tv_one, R.id.iv_one, SizePickerFragment::class.java, R.mipmap.home_blue, R.mipmap.home, true),
        Tab(R.id.ll_two, R.id.tv_two, R.id.iv_two, SecondTabFragment::class.java, R.mipmap.ch_hj, R.mipmap.ch, true),
        Tab(R.id.ll_three, R.id.tv_three, R.id.iv_three, MonthBillFragment::class.java, R.mipmap.outline, R.mipmap.ly, false),
        Tab(R.id.ll_four, R.id.tv_four, R.id.iv_four, MineFragment::class.java, R.mipmap.mine_check, R.mipmap.mine, false)
    )

    /** The tab pages (ImmersionBar keeps a fragment of its own next to them). */
    private fun pagesOf(main: MainActivity) = main.supportFragmentManager.fragments.filter { it.id == R.id.tab_content }

    /**
     * Runs every task queued on the main looper; without it, the commits and posts a click
     * triggers would still be pending when the asserts run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The one shown fragment is the selected tab's; its text is red3 and its icon the selected one. */
    private fun assertSelected(main: MainActivity, selected: Tab): Fragment {
        // Relies on unselected pages being hidden rather than removed, so exactly one page should
        // pass this filter.
        val shown = pagesOf(main).filter { !it.isHidden }
        assertEquals(listOf(selected.page), shown.map { it.javaClass })
        // Proves the page's view is actually attached inside the tab container, not merely added
        // to the fragment manager.
        assertEquals(R.id.tab_content, (shown[0].requireView().parent as View).id)
        for (tab in tabs) {
            // Every tab is checked, not just the new one, so a click that recolours the new tab
            // but leaves the previous one red3 fails here.
            val color = main.resources.getColor(if (tab === selected) R.color.red3 else R.color.red4)
            assertEquals(color, main.findViewById<TextView>(tab.tv).currentTextColor)
            val icon = main.findViewById<ImageView>(tab.iv).drawable
            // The drawable's shadow records which resource it was created from, which identifies
            // the selected or unselected icon.
            assertEquals(if (tab === selected) tab.on else tab.off, shadowOf(icon).createdFromResId)
            assertEquals(tab === selected, main.findViewById<View>(tab.ll).isSelected)
        }
        // `and` binds tighter than `!=` here, so this tests whether the flag bit is set; the first
        // two tabs expect it set and the last two expect it cleared.
        val lightBar = main.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0
        assertEquals(selected.darkFont, lightBar)
        return shown[0]
    }

    @Test
    fun tabsSwitchPagesIconsColoursAndStatusBarKeepingEachPage() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Seeds the map with the first tab's page; getOrPut stores the first instance seen for
        // each tab, and assertSame requires every later visit to return that same object.
        val pages = mutableMapOf(tabs[0] to assertSelected(main, tabs[0]))
        // The order reaches every tab and returns to tabs 2 and 3, so those revisits are compared
        // with their stored instances.
        for (i in listOf(2, 1, 3, 0, 2, 3)) {
            main.findViewById<View>(tabs[i].ll).performClick()
            idle()
            val page = assertSelected(main, tabs[i])
            assertSame(pages.getOrPut(tabs[i]) { page }, page)
        }
        // The loop ended on tab 3, so this clicks the already-selected tab again; the page count
        // must stay at one per tab, which is four.
        main.findViewById<View>(tabs[3].ll).performClick()
        idle()
        assertEquals(4, pagesOf(main).size)
    }

    /** MainActivity reads the wall clock (System.currentTimeMillis), so this test waits in real time. */
    @Test
    fun secondBackWithin2sFinishesOtherwiseAToast() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window named in the test, so this press acts as a first
        // press again and shows a second toast.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        // 300 ms after the previous press is inside the window, so this press finishes the
        // activity and the toast count stays at 2.
        Thread.sleep(300)
        main.onBackPressed()
        assertTrue(main.isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
    }

    @Test
    fun restoreFromSavedStateRestartsAtSplashWithOneFirstTab() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Selecting the third tab before recreation lets the final check show that the selection
        // is not carried over.
        controller.get().findViewById<View>(R.id.ll_three).performClick()
        idle()
        // Saves instance state and builds a new activity from it; controller.get() returns the new
        // instance from here on.
        controller.recreate()
        idle()
        val splash = shadowOf(controller.get()).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.flags)
        // Exactly one page, of the first tab's class: restored fragments must not stay alongside a
        // fresh first tab.
        assertEquals(listOf(SizePickerFragment::class.java), pagesOf(controller.get()).map { it.javaClass })
    }
}

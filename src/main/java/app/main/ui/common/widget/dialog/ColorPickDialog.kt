/*
 * A dialog offering a fixed list of six colors in a RecyclerView. Tapping one makes it the only
 * selected color, reports it to listener and closes the dialog. initViews fills colors through
 * initColors, hands that list to the lazily created ColorAdapter, and wires the close icon and the
 * item clicks. A choice is reported only if listener is set before the tap.
 */
package app.main.ui.common.widget.dialog

import android.animation.AnimatorSet
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lxzj.photo.eczjzsc.R
import com.ixsarex.qowjdjd.ajdnxnxd.colorpick.ColorAdapter
import com.ixsarex.qowjdjd.ajdnxnxd.psjdjdk.bsnnxe.ColorBean
import app.base.ui.common.BaseDialog

class ColorPickDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.rmng_dialog_colour
    }

    override fun initViews() {
        initColors()
        findViewById<ImageView>(R.id.iv_close)
            .setOnClickListener {
                onCloseClick(it)
            }

        val adapter = this.adapter
        val ry = findViewById<RecyclerView>(R.id.ry_colour_bg)
        ry.adapter = adapter
        adapter.setNewData(colors)
        this.adapter.setOnItemClickListener{ baseQuickAdapter, view, i ->
            onItemClick(baseQuickAdapter,view,i)
        }

    }
    private val adapter by lazy { ColorAdapter() }

    private fun onItemClick(baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, i: Int) {



        // Every flag is cleared before the tapped one is set, so exactly one color ends up
        // selected. The loop's i shadows the position parameter, and the i used after the loop is
        // that position again.
        for (i in 0 until  colors.size){
            colors[i].isSelected = false
        }
        colors[i].isSelected = true
        adapter.notifyDataSetChanged()
        listener?.onColorSelected(colors[i])
        dismiss()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    override fun getWidthRatio(): Float {
        return 0.8f
    }


     var colors = mutableListOf<ColorBean>()

    public interface OnColorSelectedListener{
        public fun onColorSelected(colorBean: ColorBean)
    }
    public var listener:OnColorSelectedListener?=null

    public fun initColors(){
        colors.add(ColorBean("#4F98FF","蓝",false))
        colors.add(ColorBean("#FFFFFF","白",false))
        colors.add(ColorBean("#E23838","红",false))
        colors.add(ColorBean("#0C71FF","深蓝",false))
        // The #DDE1E7 entry is the only one marked selected when the list is first shown.
        colors.add(ColorBean("#DDE1E7","灰白",true))
        colors.add(ColorBean("#9ED7FF","蓝白",false))
    }

}

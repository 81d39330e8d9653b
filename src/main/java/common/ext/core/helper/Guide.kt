package common.ext.core.helper

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.lxzj.photo.eczjzsc.R

/**
 * Lays the ledger's guide over the container; a tap on it takes it away.
 */
fun Activity.showGuide(container: ViewGroup) {
    val guide = LayoutInflater.from(this).inflate(R.layout.layout_bill_guide, container, false)
    guide.setOnClickListener { container.removeView(guide) }
    container.addView(guide)
}

package ud3f4uc774uc774u44f.u440uc774uc640uc774.u440uc774uc640uc774.u440uc640uc640u44fud3f4uc774u44f.uc774uc774uc774ud3f4uc774

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.feedback.data.repository.FeedbackRepository
import app.feedback.data.repository.remote.FeedbackRemoteDataSource
import com.data.model.viewmodel.FeedbackViewModel
import kotlin.reflect.KClass

/**
 * ViewModel factory: gets a screen's ViewModel from its owner's store (kept across re-creation),
 * made by the given factory, or else as the feedback screen's ViewModel on its repository and data
 * source. key, when given, names the instance.
 */
object u440uc640uc640u44fud3f4uc774u44f {
    fun <VM : ViewModel> р이와이(owner: ViewModelStoreOwner, clazz: KClass<VM>, key: String?, factory: ViewModelProvider.Factory?): VM {
        val provider = ViewModelProvider(owner, factory ?: defaultFactory)
        return if (key == null) provider.get(clazz.java) else provider.get(key, clazz.java)
    }

    private val defaultFactory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FeedbackViewModel(FeedbackRepository(FeedbackRemoteDataSource())) as T
        }
    }
}

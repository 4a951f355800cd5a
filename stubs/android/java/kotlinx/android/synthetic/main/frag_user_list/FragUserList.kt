// Stand-in for the kotlinx.android.synthetic properties of layout frag_user_list (the plugin is gone).
package kotlinx.android.synthetic.main.frag_user_list

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ixnelin.moment.R

val Fragment.rv_people: RecyclerView get() = requireView().findViewById(R.id.rv_people)

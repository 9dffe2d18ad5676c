/*
 * Starts whichever activity the manifest names as the launcher and prints each row's title and
 * then its description, one per line. The launch intent is resolved from the package, its
 * component class is loaded by name and the activity is driven through setup. The rows printed are
 * those the adapter holds right after the first resume.
 */
package com.mirarix.rajshukla.notesoffline

import android.app.Activity
import android.widget.ListView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

// The start: launches the app as Android does from the manifest's launcher entry, then prints each
// row that the list shows. Run it with: mvn -q test -Dtest=Start
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Fails at once with a null error if the manifest declares no launcher entry.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listviewid)
        // getView with no recycled view renders every adapter row, not just the laid-out ones.
        for (i in 0 until list.adapter.count) {
            val row = list.adapter.getView(i, null, list)
            println(row.findViewById<TextView>(R.id.titleid).text)
            println(row.findViewById<TextView>(R.id.descid).text)
        }
    }
}

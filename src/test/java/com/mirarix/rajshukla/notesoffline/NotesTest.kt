/*
 * Robolectric tests that drive MainActivity's note list and the AddNotes editor through their real
 * views and check the rows the list adapter renders. launchMain builds a resumed MainActivity.
 * insert writes straight to the database, bypassing the UI, and back pauses and resumes the same
 * controller. The tests rely on that resume to reload the list, so any direct insert is followed
 * by back before rows is read. Work posted to the main looper, such as toasts, dialog clicks and
 * filter results, only takes effect after idle runs.
 */
package com.mirarix.rajshukla.notesoffline

import android.content.ContentValues
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

// Drives the two screens as a user does: taps, typing and dialog answers, then reads what the list
// shows. Each test starts with a new database and new preferences.
@RunWith(RobolectricTestRunner::class)
class NotesTest {
    /**
     * Title of the note the app seeds; tapRowIcon and the title checks match rows against it.
     */
    private val welcome = "Hello..."

    /**
     * setup() runs create, start, postCreate, resume and makes the activity visible, so the list
     * is filled before this returns.
     */
    private fun launchMain(): ActivityController<MainActivity> {
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /**
     * Runs every task queued on the main looper, so posted adapter updates, toasts and dialog
     * clicks take effect before the next check.
     */
    private fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    // The rows that the list shows, as "title|description".
    private fun rows(main: MainActivity): List<String> {
        // getView below is called with no recycled view, so it inflates a fresh row for every
        // adapter position, including rows not laid out; a note "Milk" with "two litres" yields
        // "Milk|two litres".
        idle()
        val list = main.findViewById<ListView>(R.id.listviewid)
        return (0 until list.adapter.count).map {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.titleid).text.toString() + "|" +
                    row.findViewById<TextView>(R.id.descid).text
        }
    }

    /**
     * The note must be on screen: getChildAt counts laid-out children, which matches adapter
     * positions only while the list is not scrolled.
     */
    private fun tapRowIcon(main: MainActivity, title: String, icon: Int) {
        val list = main.findViewById<ListView>(R.id.listviewid)
        // Matching on "title|" keeps a title such as "Milk" from also matching "Milk shake"; a
        // missing title gives -1 and getChildAt then returns null.
        val position = rows(main).indexOfFirst { it.startsWith("$title|") }
        list.getChildAt(position).findViewById<View>(icon).performClick()
        idle()
    }

    /**
     * The keys must equal the table's column names; the new row reaches the list only after back
     * reloads it.
     */
    private fun insert(main: MainActivity, title: String, desc: String) {
        val value = ContentValues()
        value.put("Title", title)
        value.put("Description", desc)
        databasemanager(main).Insert(value)
    }

    // Opens AddNotes with the intent that MainActivity started, as Android would.
    private fun openStarted(main: MainActivity): AddNotes {
        // Reading nextStartedActivity removes that intent from the shadow's queue, so each started
        // activity can be opened once; it is null when none was started.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AddNotes::class.java.name, intent.component!!.className)
        // Building AddNotes from the same intent carries its extras, which is how an edit's
        // current values reach the form.
        return Robolectric.buildActivity(AddNotes::class.java, intent).setup().get()
    }

    private fun tapFab(main: MainActivity): AddNotes {
        main.findViewById<FloatingActionButton>(R.id.fab).performClick()
        return openStarted(main)
    }

    private fun type(screen: AddNotes, title: String, desc: String) {
        screen.findViewById<EditText>(R.id.addtitleid).setText(title)
        screen.findViewById<EditText>(R.id.adddescid).setText(desc)
    }

    private fun tapAdd(screen: AddNotes) {
        // Clicks the first Button among the title field's siblings, so the save button must come
        // before any other button in that layout.
        val form = screen.findViewById<View>(R.id.addtitleid).parent as ViewGroup
        (0 until form.childCount).map { form.getChildAt(it) }.first { it is Button }.performClick()
    }

    // The filter works on a thread of its own and hands its result to the main looper.
    private fun waitForCount(list: ListView, count: Int) {
        // Polls for up to five seconds: the sleep gives the filter thread time to run, and idle
        // then delivers its result to the adapter.
        val end = System.currentTimeMillis() + 5000
        while (list.adapter.count != count && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        // Asserting after the loop makes a timeout fail with the count actually reached.
        assertEquals(count, list.adapter.count)
    }

    private fun back(controller: ActivityController<MainActivity>) {
        // Stands in for returning from AddNotes: MainActivity pauses and resumes without being
        // recreated.
        controller.pause().resume()
    }

    @Test
    fun openSeedsTheWelcomeNoteOnceAndListsEveryNote() {
        val first = launchMain().get()
        insert(first, "Milk", "two litres")
        // The second launch reads the same database, so exactly one welcome row plus Milk proves
        // the seed is written only once.
        val again = launchMain().get()
        val shown = rows(again)
        assertEquals(2, shown.size)
        assertTrue(shown[0].startsWith("$welcome|This Is A Simple Notes App"))
        assertEquals("Milk|two litres", shown[1])
    }

    @Test
    fun aSchemaUpgradeLeavesANotesTableThatTakesNewNotes() {
        val controller = launchMain()
        val main = controller.get()
        val manager = databasemanager(main)
        // Runs the upgrade from version 1 to 2 on the open database; afterwards the welcome note
        // is gone and not reseeded on resume, so Milk is the only row.
        manager.sqldbhelper(main).onUpgrade(manager.sqlDBvariable, 1, 2)
        insert(main, "Milk", "two litres")
        back(controller)
        assertEquals(listOf("Milk|two litres"), rows(main))
    }

    @Test
    fun addSavesANoteAndTheListShowsIt() {
        val controller = launchMain()
        val main = controller.get()
        val screen = tapFab(main)
        type(screen, "Milk", "two litres")
        tapAdd(screen)
        assertTrue(screen.isFinishing)
        back(controller)
        // last() because the welcome note always stays first.
        assertEquals("Milk|two litres", rows(main).last())
    }

    @Test
    fun addRefusesOnlyANoteWithBothFieldsEmpty() {
        val controller = launchMain()
        val main = controller.get()
        val screen = tapFab(main)
        tapAdd(screen)
        assertEquals("Cannot Add Empty Note", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        // An empty title alone is accepted: only both fields empty is refused, so the saved row
        // has the title "".
        type(screen, "", "only a description")
        tapAdd(screen)
        assertTrue(screen.isFinishing)
        back(controller)
        assertEquals(listOf(welcome, ""), rows(main).map { it.substringBefore("|") })
    }

    @Test
    fun editUpdatesThatNoteAndTheListShowsTheChange() {
        val controller = launchMain()
        val main = controller.get()
        insert(main, "Milk", "two litres")
        back(controller)
        tapRowIcon(main, "Milk", R.id.editid)
        val screen = openStarted(main)
        assertEquals("Milk", screen.findViewById<EditText>(R.id.addtitleid).text.toString())
        assertEquals("two litres", screen.findViewById<EditText>(R.id.adddescid).text.toString())
        type(screen, "Oat milk", "one litre")
        tapAdd(screen)
        assertTrue(screen.isFinishing)
        back(controller)
        val shown = rows(main)
        // Two rows with the edited one still second shows the note was updated in place, not
        // added.
        assertEquals(2, shown.size)
        assertEquals("Oat milk|one litre", shown[1])
    }

    @Test
    fun theWelcomeNoteRefusesEditAndDelete() {
        val main = launchMain().get()
        tapRowIcon(main, welcome, R.id.editid)
        assertEquals("Default Note : Cannot Update", ShadowToast.getTextOfLatestToast())
        // No intent queued means no editor opened; no dialog below means no delete prompt.
        assertNull(shadowOf(main).nextStartedActivity)
        tapRowIcon(main, welcome, R.id.deleteid)
        assertEquals("Default Note : Cannot Delete", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1, rows(main).size)
    }

    @Test
    fun deleteAsksThenYesDeletesAndNoKeeps() {
        val controller = launchMain()
        val main = controller.get()
        insert(main, "Milk", "two litres")
        back(controller)

        tapRowIcon(main, "Milk", R.id.deleteid)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title view is looked up by the appcompat id because this is a support AlertDialog.
        assertEquals("Delete entry", dialog.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle)!!.text)
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals("Okay :) ", ShadowToast.getTextOfLatestToast())
        assertEquals(2, rows(main).size)

        tapRowIcon(main, "Milk", R.id.deleteid)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Entry Deleted :( ", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(welcome), rows(main).map { it.substringBefore("|") })
    }

    @Test
    fun searchMatchesTitleOrDescriptionInAnyCaseAndEmptyShowsAll() {
        val controller = launchMain()
        val main = controller.get()
        insert(main, "Buy MILK", "at the shop")
        insert(main, "Call", "ask about milk")
        insert(main, "Bread", "wholemeal")
        back(controller)
        val search = main.findViewById<EditText>(R.id.editMobileNo)
        val list = main.findViewById<ListView>(R.id.listviewid)

        // "Milk" matches "Buy MILK" by title and "Call" by its description "ask about milk"
        // regardless of case, while "Bread" and the welcome note do not match, giving 2 rows.
        search.setText("Milk")
        waitForCount(list, 2)
        assertEquals(listOf("Buy MILK", "Call"), rows(main).map { it.substringBefore("|") })

        search.setText("")
        // An empty query shows all 4 rows: the welcome note plus the three inserted notes.
        waitForCount(list, 4)
    }

    @Test
    fun backLinkClosesWithoutSaving() {
        val controller = launchMain()
        val main = controller.get()
        val screen = tapFab(main)
        type(screen, "Milk", "two litres")
        screen.findViewById<TextView>(R.id.link_main).performClick()
        assertTrue(screen.isFinishing)
        back(controller)
        assertEquals(1, rows(main).size)
    }

    @Test
    fun fabHidesWhileTheListIsDraggedAndShowsWhenItStops() {
        val main = launchMain().get()
        val list = main.findViewById<ListView>(R.id.listviewid)
        val fab = main.findViewById<FloatingActionButton>(R.id.fab)
        idle()
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50f, 50f, 0))
        // A 200 px downward move within 10 ms is a drag, which hides the fab.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 50f, 250f, 0))
        idle()
        assertEquals(View.GONE, fab.visibility)
        // Lifting the finger ends the drag, so the list stops and the fab shows again.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 5000, MotionEvent.ACTION_UP, 50f, 250f, 0))
        idle()
        assertEquals(View.VISIBLE, fab.visibility)
    }
}

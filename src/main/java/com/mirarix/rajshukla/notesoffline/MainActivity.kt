/*
 * Shows the stored notes in a ListView and lets the user search, add, edit and delete them.
 * LoadQuery copies the rows into list_of_notes and installs a fresh MybaseAdapter. It runs in
 * onCreate, in onResume so changes made in AddNotes appear on return, and after each delete.
 * Typing in the search box runs the adapter's Filter, which narrows the rows already in memory
 * without querying again. The add and edit actions open AddNotes, and edits pass the note's fields
 * as extras. On the first launch a welcome note is inserted, guarded by a preference flag.
 */
package com.mirarix.rajshukla.notesoffline

import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

class MainActivity : AppCompatActivity() {
    /**
     * Shared with the adapter: LoadQuery clears and refills this same list object before building
     * each new adapter.
     */
    var list_of_notes: ArrayList<notes_class> = ArrayList()
    var listview: ListView? = null
    var mynotesadapter: MybaseAdapter? = null
    var edittext: EditText? = null
    var floatingActionButton: FloatingActionButton? = null
    /**
     * One Toast reused for the default-note messages. It is created with no text and filled by
     * setText before each show, so repeated taps update a single toast instead of queueing new
     * ones.
     */
    var myToast: Toast? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        myToast= Toast.makeText(applicationContext,null,Toast.LENGTH_SHORT)




        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // The flag defaults to true, so the welcome note is inserted only while the flag has never
        // been stored; it is then set to false.
        if (prefs.getBoolean("FIRSTRUN", true)) {
            val dbManager: databasemanager = databasemanager(this)
            val value: ContentValues = ContentValues()
            value.put("Title", "Hello...")
            value.put("Description", "This Is A Simple Notes App where you can Add Note,Edit it or Delete it, if you want.You can also easily search through your notes!\n" +
                    "Just don't try to Edit or Delete this note.I Dare you :p")
            dbManager.Insert(value)
            val editor = prefs.edit()
            editor.putBoolean("FIRSTRUN", false)
            // commit writes synchronously, so the flag is saved before startup continues.
            editor.commit()
        }
        edittext = findViewById(R.id.editMobileNo)
        edittext!!.addTextChangedListener(object : TextWatcher {
            // Each change filters against the whole current text. The null check covers text
            // changes that happen before LoadQuery has created an adapter.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (mynotesadapter != null) {
                    mynotesadapter!!.getFilter().filter(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable) {
            }

        })
        // "%" as a LIKE pattern matches any title, so every note with a title is loaded.
        LoadQuery("%")
        listview = this.findViewById(com.example.rajshukla.notesoffline.R.id.listviewid)
        floatingActionButton = findViewById(R.id.fab)
        listview!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(arg0: AbsListView?, scrollState: Int) {
                // The button hides while a finger drags the list and reappears in any other state,
                // such as idle or fling.
                when (scrollState) {
                    AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL -> floatingActionButton!!.hide()
                    else -> floatingActionButton!!.show()
                }

            }
            override fun onScroll(arg0: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int,
                                  totalItemCount: Int) {
            }
        })


    }

    /**
     * Reloads on every return to this screen, so notes inserted or updated in AddNotes show up.
     */
    override fun onResume() {
        super.onResume()
        LoadQuery("%")
    }

    /**
     * title is a LIKE pattern bound to the ? in "Title like ?". Each row becomes a notes_class. A
     * new adapter then replaces the old one, so the list shows every loaded row even if the search
     * box still holds text.
     */
    fun LoadQuery(title: String) {
        val dbManager = databasemanager(this)
        val projection = arrayOf<String>("ID", "Title", "Description")
        val selectionArgs = arrayOf<String>(title)
        val cursor = dbManager.Query(projection, "Title like ?", selectionArgs, "ID")
        list_of_notes.clear()
        if (cursor.moveToFirst()) {
            do {
                val ID = cursor.getInt(cursor.getColumnIndex("ID"))
                val Title = cursor.getString(cursor.getColumnIndex("Title"))
                val desc = cursor.getString(cursor.getColumnIndex("Description"))
                list_of_notes.add(notes_class(ID, Title, desc))
            } while (cursor.moveToNext())
        }
        // Closed once all rows are copied, because the list holds plain objects rather than cursor
        // rows.
        cursor.close()
        this.mynotesadapter = MybaseAdapter(this, this, list_of_notes)
        //set it to listview
        if (mynotesadapter != null) {
            val lv: ListView = findViewById(R.id.listviewid)
            lv.adapter = mynotesadapter
        }
    }

    fun fab(view: View) {
        val intent = Intent(this, AddNotes::class.java)
        startActivity(intent)
    }

    /**
     * The nonzero "ID" extra is what makes AddNotes update this row instead of inserting a new
     * one.
     */
    fun gotoupdate(inflateitem: notes_class) {
        val intent = Intent(this, AddNotes::class.java)
        intent.putExtra("ID", inflateitem.id)
        intent.putExtra("Title", inflateitem.title)
        intent.putExtra("Description", inflateitem.desc)
        startActivity(intent)
    }


    //adapter
    class MybaseAdapter : BaseAdapter, Filterable {
        /**
         * Rows currently displayed; publishResults replaces this reference with each filter
         * result.
         */
        var list_of_notes_adapter: List<notes_class>? = null
        /**
         * Unfiltered rows that every filter pass searches. It starts as the same list object as
         * list_of_notes_adapter and is never reassigned afterwards.
         */
        var list_total: List<notes_class>? = null
        var context: Context?
        private val activity: MainActivity

        constructor(activity: MainActivity, context: Context, list_of_notes_adapter: ArrayList<notes_class>) : super() {
            this.list_of_notes_adapter = list_of_notes_adapter
            this.list_total = list_of_notes_adapter
            this.context = context
            this.activity = activity
        }

        override fun getCount(): Int {

            if (list_of_notes_adapter != null && list_of_notes_adapter!!.size > 0) {
                return list_of_notes_adapter!!.size
            }
            return 0
        }


        override fun getItem(position: Int): Any {
            return list_of_notes_adapter!![position]
        }

        /**
         * Returns the position, not the note's database id; code that needs the id reads it from
         * the item.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A fresh view is inflated on every call; convertView is not reused.
            val myview: View = activity.layoutInflater.inflate(R.layout.notes_ticket, null)
            // Captured by both click listeners below, so each row's buttons act on that row's
            // note.
            val inflateitem = list_of_notes_adapter!![position]
            //set title
            val title: TextView = myview.findViewById(R.id.titleid)
            title.text = inflateitem.title
            val desc: TextView = myview.findViewById(R.id.descid)
            desc.text = inflateitem.desc

            myview.findViewById<ImageView>(R.id.deleteid).setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View) {
                    val dbManager: databasemanager = databasemanager(context!!)
                    val selectionArgs: Array<String> = arrayOf(inflateitem.id!!.toString())
                    // A note with id 1 is refused with the "Default Note" toast; every other id
                    // goes through a confirmation dialog.
                    if (inflateitem.id.toString() == "1") {
                        activity.myToast!!.setText("Default Note : Cannot Delete")
                        activity.myToast!!.show()
                    } else {
                        var builder: AlertDialog.Builder
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = AlertDialog.Builder(context!!, 0)
                        } else {
                            builder = AlertDialog.Builder(context!!)
                        }

                        builder.setTitle("Delete entry")
                                .setMessage("Are you sure you want to delete this entry?")
                                .setPositiveButton(android.R.string.yes, object : DialogInterface.OnClickListener {
                                    override fun onClick(p0: DialogInterface?, p1: Int) {

                                        // Deletes by id. LoadQuery then rebuilds the list and the
                                        // adapter, so the row disappears and any filter in effect
                                        // is dropped.
                                        dbManager.Del("ID=?", selectionArgs)
                                        Toast.makeText(context!!, "Entry Deleted :( ", Toast.LENGTH_SHORT).show()
                                        activity.LoadQuery("%")

                                    }

                                })
                                .setNegativeButton(android.R.string.no, object : DialogInterface.OnClickListener {
                                    override fun onClick(p0: DialogInterface?, p1: Int) {
                                        Toast.makeText(context!!, "Okay :) ", Toast.LENGTH_SHORT).show()
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show()

                    }
                }
            })

            myview.findViewById<ImageView>(R.id.editid).setOnClickListener(object : View.OnClickListener {
                override fun onClick(arg0: View) {
                    // Uses the same id 1 guard as delete; other notes open in AddNotes for
                    // editing.
                    if (inflateitem.id.toString() == "1") {
                        activity.myToast!!.setText("Default Note : Cannot Update")
                        activity.myToast!!.show()
                    } else {
                        activity.gotoupdate(inflateitem)
                    }
                }
            })

            return myview
        }


        override fun getFilter(): Filter {
            return mFilter

        }

        private val mFilter = ItemFilter()

        private inner class ItemFilter : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val results = Filter.FilterResults()

                // A null or empty constraint returns the full unfiltered list.
                if (constraint != null && constraint.length != 0) {
                    // The search text is lowercased once, and each title and description is
                    // lowercased too, so matching is a case-insensitive substring test. For
                    // example, "hel" matches the title "Hello...".
                    val filterString = constraint.toString().toLowerCase()

                    val list = list_total!!

                    val count = list.size
                    // The capacity is sized to the total, the most rows a match can keep.
                    val nlist = ArrayList<notes_class?>(count)

                    var filterableString: String
                    var filterabledesc: String
                    for (i in 0..count - 1) {
                        // The !! throws if a note has a null title or description.
                        filterableString = list.get(i).title!!
                        filterabledesc = list.get(i).desc!!
                        if (filterableString.toLowerCase().contains(filterString) || filterabledesc.toLowerCase().contains(filterString)) {
                            nlist.add(list.get(i))
                        }
                    }
                    results.values = nlist
                    results.count = nlist.size
                } else {
                    results.values = list_total
                    results.count = list_total!!.size
                }
                return results

            }

            // Only the displayed list is swapped; list_total is untouched, so later searches still
            // cover all loaded notes. notifyDataSetChanged makes the ListView redraw with the new
            // rows.
            override fun publishResults(constraint: CharSequence, results: Filter.FilterResults) {
                if (results.values != null) {
                    list_of_notes_adapter = results.values as List<notes_class>
                }
                notifyDataSetChanged()
            }
        }


    }


}

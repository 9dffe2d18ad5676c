/*
 * Creates a new note or edits an existing one. onCreate reads optional extras: a nonzero "ID" puts
 * the screen in edit mode and pre-fills both fields. addnote, bound from the layout, then either
 * inserts or updates that row through databasemanager. The activity closes only when the write
 * reports success.
 */
package com.mirarix.rajshukla.notesoffline

import android.content.ContentValues
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import kotlinx.android.synthetic.main.activity_add_notes.*

class AddNotes : AppCompatActivity() {
    var tv: TextView? = null
    // Row id of the note being edited; 0 means a new note is being added.
    var id: Int = 0
    val tablename: String = "NOTESTABLE"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_notes)
        try {
            // With no extras the !! throws, the empty catch swallows it, and id stays 0, so the
            // screen opens blank in add mode.
            val bundle: Bundle = intent.extras!!
            id = bundle.getInt("ID", 0)
            if (id != 0) {
                addtitleid.setText(bundle.getString("Title"))
                adddescid.setText(bundle.getString("Description"))
            }
        } catch (ex: Exception) {
        }
        tv = findViewById(R.id.link_main)
        tv!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(arg0: View) {
                finish()

            }
        })
    }

    fun addnote(view: View) {
        val dbManager: databasemanager = databasemanager(this)
        val value: ContentValues = ContentValues()
        value.put("Title", addtitleid.text.toString())
        value.put("Description", adddescid.text.toString())
        // Refused only when both fields are empty; a note with just a title or just a description
        // is saved.
        if (addtitleid.text.toString() == "" && adddescid.text.toString() == "") {
            Toast.makeText(this, "Cannot Add Empty Note", Toast.LENGTH_SHORT).show()
        } else {
            if (id == 0) {
                val ID: Long = dbManager.Insert(value)
                if (ID > 0) {
                    finish()
                }
            } else {
                // Binds the ? in "ID=?", e.g. id 7 gives ["7"], so only that row is updated.
                val selectedArgs: Array<String> = arrayOf(id.toString())
                val count: Int = dbManager.Update(value, "ID=?", selectedArgs)
                if (count > 0) {
                    finish()
                }
            }
        }

    }

}

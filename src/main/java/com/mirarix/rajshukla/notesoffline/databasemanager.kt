/*
 * Wraps one SQLite notes table with insert, query, delete and update calls. Building a manager
 * opens the database through the inner helper and keeps the writable handle, which every operation
 * then uses. The helper creates the table from sqlstatement when the database is first made.
 */
package com.mirarix.rajshukla.notesoffline

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.database.sqlite.SQLiteQueryBuilder

class databasemanager {
    val dbname = "NOTESDB"
    val tablename = "NOTESTABLE"
    val colID = "ID"
    val colTitle = "Title"
    val colDesc = "Description"
    val version = 1
    /**
     * Set once in the constructor; the operations dereference it, so it must stay non-null after
     * construction.
     */
    var  sqlDBvariable :SQLiteDatabase?=null
    /**
     * Because ID is INTEGER PRIMARY KEY, SQLite assigns it on insert when the values omit it.
     */
    val sqlstatement = ("CREATE TABLE IF NOT EXISTS " + tablename + " (" + colID + " INTEGER PRIMARY KEY,"
            + colTitle + " TEXT, " + colDesc + " TEXT);")

    constructor(context :Context)
    {
        val helper = sqldbhelper(context)
        sqlDBvariable = helper.writableDatabase
    }

    fun Insert(value: ContentValues): Long
    {
        // Returns the new row ID, or -1 when the insert fails.
        return sqlDBvariable!!.insert(tablename,"",value)
    }
    fun Query(projection:Array<String>,selection:String,selectionArgs:Array<String>,sortOrder:String):Cursor
    {

        var qb = SQLiteQueryBuilder()
        qb.tables = tablename
        // Selection binds selectionArgs to its ? placeholders; grouping is skipped. The caller
        // must close the returned cursor.
        return qb.query(sqlDBvariable,projection,selection,selectionArgs,null,null,sortOrder)
    }
    fun Del(selection:String,selectionArgs:Array<String>):Int
    {
        // Returns how many rows were deleted.
        return sqlDBvariable!!.delete(tablename,selection,selectionArgs)
    }
    fun Update(value:ContentValues,selection:String,selectionArgs:Array<String>):Int
    {
        // Returns how many rows were changed.
        return sqlDBvariable!!.update(tablename,value,selection,selectionArgs)
    }

    inner class sqldbhelper : SQLiteOpenHelper
    {
        var context : Context? = null

        // Raising version above the stored version makes the next open call onUpgrade.
        constructor(context: Context) : super(context, dbname, null, version)
        {
            this.context = context
        }

        override fun onCreate(db: SQLiteDatabase?) {
            // Runs only when the database file does not yet exist.
            db!!.execSQL(sqlstatement)
        }

        // Drops and recreates the notes table on a schema version change
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL("Drop table IF EXISTS "+tablename)
            onCreate(db)
        }

    }
}

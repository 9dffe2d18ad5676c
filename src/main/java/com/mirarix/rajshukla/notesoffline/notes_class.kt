/*
 * Holds one note's id, title and description, all set by the constructor.
 */
package com.mirarix.rajshukla.notesoffline

class notes_class
{
    var id : Int? = null
    var title :String?  = null
    var desc : String? = null

    constructor(id : Int,title :String,desc :String )
    {
        this.id = id
        this.title = title
        this.desc = desc
    }
}

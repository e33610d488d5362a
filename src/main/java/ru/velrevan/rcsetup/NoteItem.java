/*
 * Holds a note of a setup, with title, date and description, and builds the row view that shows
 * it. An item with a negative id, as the no-argument constructor makes, is drawn with a one-line
 * list layout showing only its name.
 */
package ru.velrevan.rcsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NoteItem extends SetupItem {
    private String description;

    public NoteItem(){
        id=-1;
    }

    public NoteItem(int id, String title, long date, String description){
        this.id=id;
        this.name=title;
        this.date=date;
        this.description=description;
    }

    public long getDate(){
        return date;
    }

    @Override
    public View createView(Context context, final ViewGroup parent, int type){
        // The view is inflated once and returned on every later call, so setTitle, setDate or
        // setDescription calls made after that don't change what is shown.
        if(view==null) {
            // A non-negative id marks a stored note, drawn with its formatted date, title and
            // description.
            if(id>=0) {
                view = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
                ((TextView) view.findViewById(R.id.noteDate)).setText(getFormattedDate());
                ((TextView) view.findViewById(R.id.noteTitle)).setText(name);
                ((TextView) view.findViewById(R.id.noteDescription)).setText(description);
            }else{
                view =LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
                ((TextView)view.findViewById(android.R.id.text1)).setText(name);
            }
        }
        return view;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDescription(String description){
        this.description=description;
    }

    public String getDescription(){
        return description;
    }

    public void setTitle(String title){
        this.name=title;
    }
}

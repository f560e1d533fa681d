/*
 * Keeps a single Toast: each toast call cancels the previous one before showing the new one, so
 * messages replace each other instead of queueing, and clear cancels whatever is showing.
 */
package com.aldetor.hardset;

import android.content.Context;
import android.widget.Toast;

public class Toaster {

    private Toaster(){
        toast = null;
    }

    public static Toaster getInstance() {
        if (Toaster.instance == null) {
            Toaster.instance = new Toaster();
        }
        return Toaster.instance;
    }

    public void toast(Context context, String message, int duration){
        if(toast != null)
            toast.cancel();
        toast = Toast.makeText(context,message,duration);
        toast.show();
    }

    public void clear(){
        if(toast != null) {
            toast.cancel();
            toast = null;
        }
    }

    private static Toaster instance;
    private Toast toast = null;
}

/*
 * Activity that only shows the chat_layout layout when it is created.
 */
package io.swar.alap;

import android.app.Activity;
import android.os.Bundle;

public class ContactUs extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_layout);
    }
}

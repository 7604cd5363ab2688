package br.com.fennofen.demander.negocio.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * Heading of one grid type in the grid filter drawer. ordem, the grid type's position (1 to 4), is
 * kept by the check boxes below it (MyDrawerCheckBox), which are the ones read back.
 */
public class MyDrawerTextView extends TextView {

    public MyDrawerTextView(Context context, int ordem) {
        super(context);
        setPadding(16, 24, 16, 8);
    }
}

package br.com.fennofen.demander.aplicacao.adapter;

import android.app.Activity;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The app's name for AppCompat's drawer toggle: it follows the drawer's open/close state and
 * announces it with the given strings.
 */
public class MyActionBarDrawerTogle extends ActionBarDrawerToggle {

    public MyActionBarDrawerTogle(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}

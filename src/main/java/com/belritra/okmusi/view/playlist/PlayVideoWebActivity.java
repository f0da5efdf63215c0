/*
 * Activity that adds nothing to what AppCompatActivity provides.
 */
package com.belritra.okmusi.view.playlist;

import androidx.appcompat.app.AppCompatActivity;

public class PlayVideoWebActivity extends AppCompatActivity {
}

package com.quaralia.signature;

import com.quaralia.ejs.view.EJSFragment;

/**
 * The web page of a to-do item's preview inside the signing screens.
 */
public class TodoEjsFragment extends EJSFragment {
}

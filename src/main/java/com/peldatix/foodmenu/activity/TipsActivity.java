/*
 * An empty class with no fields, methods or declared superclass.
 */
package com.peldatix.foodmenu.activity;

public class TipsActivity {
			
}

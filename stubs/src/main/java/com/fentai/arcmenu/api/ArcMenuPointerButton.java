// Stand-in for the ArcMenu plugin's API: the pointer button of a click.
package com.fentai.arcmenu.api;

public enum ArcMenuPointerButton {
    LEFT, RIGHT, MIDDLE
}

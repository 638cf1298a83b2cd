// Stand-in for the ArcMenu plugin's API: a server tick of an open application.
package com.fentai.arcmenu.api;

public record ArcMenuTickEvent() {
}

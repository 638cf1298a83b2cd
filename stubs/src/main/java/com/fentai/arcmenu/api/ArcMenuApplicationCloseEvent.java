// Stand-in for the ArcMenu plugin's API: an application closed, with the reason.
package com.fentai.arcmenu.api;

public record ArcMenuApplicationCloseEvent(String getReason) {
}

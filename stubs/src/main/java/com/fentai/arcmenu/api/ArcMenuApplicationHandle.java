// Stand-in for the ArcMenu plugin's API: a registered application.
package com.fentai.arcmenu.api;

public interface ArcMenuApplicationHandle {
    void unregister();
}

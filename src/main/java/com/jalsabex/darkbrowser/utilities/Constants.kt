/*
 * Shared layout sizes, button text colors and a page script that sends context-menu requests on
 * links and images to native code.
 */
package com.jalsabex.darkbrowser.utilities

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * CONTEXT_MENU_JS first removes any listener it stored on window earlier, so running it again
 * leaves only one active. On a contextmenu event it takes the nearest enclosing link, else the
 * nearest image; for a data:image source it prefers the data-original-src or data-src attribute.
 * When a target exists and window.dunesContextMenuHandler has a showContextMenu function, it
 * suppresses the browser menu. It then passes the type, link URL, image URL, trimmed link text
 * (null if blank) and page coordinates in the order ContextMenuJavascriptInterface declares.
 * Otherwise the default menu runs.
 */
object Constants {
    const val PLAY_STORE_LINK = "https://play.google.com/store/apps/details?id=com.jalsabex.darkbrowser"
    const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

    val BottomSheetCornerRadius = 24.dp
    val SectionSurfaceCornerRadius = 20.dp
    val ItemCornerRadius = 25.dp
    val ButtonHorizontalPadding = 16.dp
    val ButtonMinWidth = 80.dp
    val ButtonCornerRadius = 24.dp
    val VersionPillBorderWidth = 1.3.dp
    val VersionPillCornerRadius = 50.dp

    val ButtonTextColorDefault = Color.White
    /**
     * Disabled positive buttons keep white text at half opacity, while disabled negative ones
     * switch to gray.
     */
    val ButtonTextColorDisabledPositive = Color.White.copy(alpha = 0.5f)
    val ButtonTextColorDisabledNegative = Color.Gray

    // JavaScript for custom context menu
    const val CONTEXT_MENU_JS = """
        (function() {
            'use strict';
            // If a listener was added before, remove it.
            if (window.__dunesContextMenuListener) {
                document.removeEventListener('contextmenu', window.__dunesContextMenuListener);
            }
            
            // Define the context menu event listener.
            window.__dunesContextMenuListener = function(event) {
                const target = event.target;
                if (!target || typeof target.closest !== 'function') return true;
                
                const anchor = target.closest('a');
                const image = !anchor && target.closest('img');
                
                let contextMenuType = 'none';
                let linkUrl = null;
                let imageUrl = null;
                let linkText = null;
                
                if (anchor) {
                    contextMenuType = 'link';
                    linkUrl = anchor.href;
                    const textCandidate = (anchor.innerText || anchor.textContent || "").trim();
                    linkText = textCandidate.length > 0 ? textCandidate : null;
                } else if (image) {
                    contextMenuType = 'image';
                    imageUrl = image.src;
                    let imageOriginalUrl = imageUrl;
                    if (imageUrl.startsWith('data:image')) {
                        imageOriginalUrl = image.getAttribute('data-original-src') ||
                                           image.getAttribute('data-src') ||
                                           imageUrl;
                    }
                    imageUrl = imageOriginalUrl;
                }
                
                if (contextMenuType !== 'none' &&
                    window.dunesContextMenuHandler &&
                    typeof window.dunesContextMenuHandler.showContextMenu === 'function') {
    
                    event.preventDefault();
                    window.dunesContextMenuHandler.showContextMenu(
                        contextMenuType,
                        linkUrl,
                        imageUrl,
                        linkText,
                        event.pageX,
                        event.pageY
                    );
                    return false;
                }
                return true;
            };
            
            // Add the new listener.
            document.addEventListener('contextmenu', window.__dunesContextMenuListener);
        })();
    """
}

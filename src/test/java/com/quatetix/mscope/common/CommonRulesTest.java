package com.quatetix.mscope.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import com.quatetix.mscope.common.http.DownloadException;

import org.junit.jupiter.api.Test;

class CommonRulesTest {

    @Test
    void buttonFactoryReleasesNewestFirstAndOnlyOnce() {
        final List<String> released = new ArrayList<String>();
        ButtonFactory factory = new ButtonFactory();
        factory.track(new Destroyable() {
            @Override
            public void destroy() {
                released.add("view");
            }
        });
        factory.track(new ActionResult.CompositeSubscription(new ActionResult() {
            @Override
            public void deactivate() {
                released.add("button");
            }
        }, new ActionResult() {
            @Override
            public void deactivate() {
                released.add("key");
            }
        }));
        factory.track("not a resource");
        factory.deactivate();
        factory.destroy();
        assertEquals(List.of("key", "button", "view"), released);
    }

    @Test
    void numberRulesAndDownloadReasons() {
        assertEquals(3, NumberUtil.ceilDivide(1025, 512));
        assertEquals(2, NumberUtil.ceilDivide(1024, 512));
        assertEquals(0, NumberUtil.clamp(-4, 0, 100));
        assertEquals(1.0, NumberUtil.clamp(1.5, 0.0, 1.0));

        assertEquals(DownloadException.Type.ACCESS_DENIED, new DownloadException("Forbidden", 403).getReason());
        assertEquals(DownloadException.Type.NOT_FOUND, new DownloadException("Not Found", 404).getReason());
        assertEquals(DownloadException.Type.SERVER_ERROR, new DownloadException("Bad Gateway", 502).getReason());
        assertEquals(DownloadException.Type.TIMEOUT, new DownloadException(new SocketTimeoutException()).getReason());

        assertEquals(OS.UNIX, OS.fromName("Linux"));
        assertEquals(OS.MACOS, OS.fromName("Mac OS X"));
        assertEquals(OS.WINDOWS, OS.fromName("Windows 11"));
    }
}

package com.syrorex.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.system.resource.SwingVariable;

import org.junit.Test;

import java.util.Map;

public class LaunchTest extends AppTest {

    @Test
    public void launchLoadsTheHomeUrlOfTheSetupAndPostsTheDevice() throws Exception {
        SwingVariable.SPLASH_TIMEOUT = 1000;
        WebActivity web = start();

        assertEquals("https://m.example.com/home", lastUrl(web.webView));
        assertTrue(waitFor(() -> server.devices.size() == 1));
        Map<String, String> device = server.devices.get(0);
        assertEquals("YOUR_APP_ID", device.get("appId"));
        assertEquals("a1b2c3d4e5f60718", device.get("uuid"));
        assertEquals("com.syrorex.webapp", device.get("header.package_name"));
        assertTrue(device.get("deviceInfor").contains("\"app_version\":\"1.0\""));
    }
}

/*
 * Callback that decides whether a JSON message from a device is accepted.
 */
package callbacks;

import device.Device;

import org.json.JSONObject;

/**
 * 消息接收过滤器
 */
public interface MessageFilter {
    boolean accept(Device device, JSONObject message);
}

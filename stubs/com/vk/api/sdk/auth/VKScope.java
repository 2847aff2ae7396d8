/* Stand-in for the VK SDK (com.vk.api.sdk): a plain sign-in service with only the members the SDK calls. */
package com.vk.api.sdk.auth;

public enum VKScope {
    WALL, PHOTOS
}

// Stand-in for Urban Airship's PushPreferences: callers only fetch it, so it holds nothing.
package com.urbanairship.push;

public class PushPreferences {
}

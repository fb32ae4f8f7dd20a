// Stand-in for the Meizu push SDK's SubAliasStatus (alias answers; nothing here sets an alias).
package com.meizu.cloud.pushsdk.platform.message;

import java.io.Serializable;

public class SubAliasStatus implements Serializable {
}

// Stand-in for the Umeng feedback SDK (no registry serves it).
package com.umeng.fb;

public enum NotificationType
{
	AlertDialog
}

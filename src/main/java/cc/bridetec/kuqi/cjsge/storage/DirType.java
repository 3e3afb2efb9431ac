/*
 * Keys for the directories that DirManager creates and looks up.
 */
package cc.bridetec.kuqi.cjsge.storage;

public enum DirType {
	APP_BASE, ONLINE_PLAY_LIST, COLLECT, CACHE, XML, IMAGE, DOWNLOAD, LOG
}

/*
 * Pairs a DirType with the directory that DirManager created for it.
 */
package cc.bridetec.kuqi.cjsge.storage;

import java.io.File;

class DirEntry {
	public DirType type;
	public File file;

	public DirEntry(DirType type, File file) {
		this.type = type;
		this.file = file;
	}
}

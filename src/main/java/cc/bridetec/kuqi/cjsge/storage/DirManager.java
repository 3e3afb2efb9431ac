/*
 * Turns a DirProvider's tree into real directories and finds them by type. init walks the tree
 * depth-first from the root, making each directory and recording a DirEntry. Each child builds its
 * path from its parent's recorded entry, so a parent must be recorded before its children. init
 * must run before any lookup, or getDir returns null.
 */
package cc.bridetec.kuqi.cjsge.storage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class DirManager {

	private DirProvider provider;
	private ArrayList entries;

	public DirManager(DirProvider provider) {
		this.provider = provider;
		entries = new ArrayList();
	}

	// 递归创建树
	private boolean createDirTree(DirNode node) {
		try {
			String path = null;
			DirNode parent = node.getParent();
			if (parent == null) {
				// The root's name is used as the full path, since DefaultDirProvider gives it an
				// absolute one.
				path = node.getName();
			} else {
				File parDir = getDir(parent.getType());
				path = (new StringBuilder(parDir.getAbsolutePath())).append(
						File.separator).append(node.getName()).toString();
			}
			File dir = new File(path);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					return false;
				}
			}
			// Entries stay recorded if a later child fails. Running init again adds duplicates,
			// but getDir returns the first match.
			entries.add(new DirEntry(node.getType(), dir));
			Collection children = node.getChildren();
			if (children != null) {
				Iterator iterator = children.iterator();
				while (iterator.hasNext()) {
					DirNode node2 = (DirNode) iterator.next();
					if (!createDirTree(node2)) {
						return false;
					}
				} 
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 获取路径
	public final File getDir(DirType dirType) {
		try {
			Iterator iterator = entries.iterator();
			while (iterator.hasNext()) {
				DirEntry dirEntry = (DirEntry) iterator.next();
				if (dirEntry.type.equals(dirType)) {
					return dirEntry.file;
				}
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

	// 初始化.
	public final boolean init() {

		try {
			return createDirTree(provider.getRoot());
		} catch (Exception e) {
			return false;
		}
	}

	// 获取存储路径, 目录不存在时创建
	public final String getDirPath(DirType dirType) {
		File dir;
		try {
			dir = getDir(dirType);
			// A type with no entry makes getDir return null, and the exception that follows gives
			// null here. mkdir recreates only the last level of a deleted directory.
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception e) {
			return null;
		}
		return dir.getAbsolutePath();
	}

}

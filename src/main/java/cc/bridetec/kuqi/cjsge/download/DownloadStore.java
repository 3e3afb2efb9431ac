/*
 * Singleton façade over DownloadDatabase. Every method passes its arguments straight to the
 * matching query or update and returns its result, and task lists come back as raw Lists.
 */
package cc.bridetec.kuqi.cjsge.download;

import cc.bridetec.kuqi.cjsge.db.DownloadDatabase;
import cc.bridetec.kuqi.cjsge.model.AlbumInfo;
import cc.bridetec.kuqi.cjsge.model.DownloadTask;

import java.util.List;

public final class DownloadStore {

	/**
	 * Static, so every DownloadStore shares this one database object.
	 */
	private static DownloadDatabase store;

	private DownloadStore() {
	}

	private static DownloadStore instance = null;

	/**
	 * Builds a new instance whenever either field is null, so a store that was never set is
	 * fetched again from DownloadDatabase together with the instance.
	 */
	public static DownloadStore getInstance() {
		if (instance == null || store == null) {
			instance = new DownloadStore();
			store = DownloadDatabase.getInstance();
		}
		return instance;
	}

	public AlbumInfo getAlbum(int tid) {
		return this.store.queryAlbum(tid);
	}
	
	public boolean setStatus(int rid, int status) {
		return this.store.updateStatus(rid, status);
	}
	
	public boolean setProgress(int rid, long process) {
		return this.store.updateProgress(rid, process);
	}
	
	public boolean setPath(int rid, String path) {
		return this.store.updatePath(rid, path);	
	}
	
	public boolean setUrlInfo(int rid,String token,String info){
		return this.store.updateUrlInfo(rid, token, info);
	}
	
	public boolean saveTask(DownloadTask task) {
		return this.store.insertTask(task);
	}
	
	public boolean saveTasks(List list) {
		return this.store.insertTasks(list);
	}
	
	public DownloadTask getTask(int rid) {
		return this.store.queryTask(rid);
	}
	
	public List getAllTasks() {
		return this.store.queryAllTasks();
	}
	
	public boolean removeTask(DownloadTask task) {
		return this.store.deleteTask(task);
	}
	
	public boolean setFileSize(int rid, long fileSize) {
		return this.store.updateFileSize(rid, fileSize);
	}

	/**
	 * Used by selectTask when rid is 0. A null or empty result makes it fall back to getAllTasks.
	 */
	public List getTasksByTid(int tid) {
		return this.store.queryTasksByTid(tid);
	}

}

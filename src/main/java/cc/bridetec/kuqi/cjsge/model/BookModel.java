package cc.bridetec.kuqi.cjsge.model;

import java.io.Serializable;

/**
 * A book of the catalogue, or a local folder of audio files (type 3).
 */
public class BookModel implements Serializable {
    public int id;
    public String name;
    /** 1 playlist, 2 album, 3 local folder. */
    public int type;
    /** 1 shows chapters as a list, 2 as a grid. */
    public int kind;
    /** Chapters in the book. */
    public int count;
    public int listeners;
    public String coverUrl;
    public String description;
    /** The chapter playing or last played, as shown beside the book. */
    public String chapterTitle;
    public String listName;
    /** The latest chapter out. */
    public int updateCount;
    /** The folder of a local book. */
    public String path;
}

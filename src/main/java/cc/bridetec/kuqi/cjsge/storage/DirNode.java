/*
 * One node of the directory tree, holding a type, a name, a parent link and a list of children
 * created on first use. addChild sets the child's parent to this node, which DirManager relies on
 * when it builds paths.
 */
package cc.bridetec.kuqi.cjsge.storage;

import java.util.ArrayList;
import java.util.List;

public class DirNode {

	private DirType type;
	private String name;
	private DirNode parent;
	private List children;

	public final DirType getType() {
		return type;
	}

	public final void setType(DirType type) {
		this.type = type;
	}

	public final void setParent(DirNode parent) {
		this.parent = parent;
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * A null or empty list adds nothing. An element that is not a DirNode stops the loop with a
	 * printed exception, and earlier elements stay added.
	 */
	public final void addChildren(List children) {
		if (children != null) {
			if (children.size() == 0) {
				return;
			}
			try {
				for (Object obj : children) {
					DirNode node = (DirNode) obj;
					addChild(node);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public final String getName() {
		return name;
	}

	public final void addChild(DirNode node) {
		try {

			if (children == null) {
				children = new ArrayList();
			}

			node.setParent(this);
			children.add(node);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final DirNode getParent() {
		return parent;
	}

	public final List getChildren() {
		return children;
	}
}

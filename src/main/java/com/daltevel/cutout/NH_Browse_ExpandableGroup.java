/*
 * Tree node for a browse list. Each node holds a title, an NH_InternalLinkEnum type and an id, and
 * nests further nodes in a list that getChildren returns directly.
 */
package com.daltevel.cutout;

import com.daltevel.cutout.settings_utils.NH_InternalLinkEnum;

import java.util.ArrayList;
import java.util.List;

public class NH_Browse_ExpandableGroup {
    /**
     * The list is final, but its contents are not; callers build the tree by adding to it, since
     * there is no add method.
     */
    public final List<NH_Browse_ExpandableGroup> children = new ArrayList<NH_Browse_ExpandableGroup>();
    private String title;
    private NH_InternalLinkEnum type;
    private String id;
    

    public NH_Browse_ExpandableGroup(String title, NH_InternalLinkEnum type, String id) {
        this.title = title;
        this.type = type;
        this.id = id;
    }
    
    public String getTitle() {
		return title;
	}

	public NH_InternalLinkEnum getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public List<NH_Browse_ExpandableGroup> getChildren() {
        return children;
    }


}

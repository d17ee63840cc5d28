/*
 * Carries a list of Comment entities, stored as given without copying.
 */
package com.appspot.parisienneapps.drip.otto;

import com.appspot.parisienneapps.drip.entity.Comment;

import java.util.List;

public class CommentListEvent {
    public List<Comment> items;

    public CommentListEvent(List<Comment> items) {
        this.items = items;
    }
}

package com.facebook.share;

/** Stand-in for the library's sharer (com.facebook.share.a_2): holds its result type. */
public interface a_2 {
    /**
     * Stand-in for a share result (com.facebook.share.a_2.a_3): the id of the post, null when the
     * service gave none.
     */
    class a_3 {
        private final String postId;

        public a_3(String postId) {
            this.postId = postId;
        }

        @Override
        public String toString() {
            return "postId=" + postId;
        }
    }
}

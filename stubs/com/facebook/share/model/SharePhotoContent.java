/* Stand-in for a Facebook photo post. */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("photos");
        for (SharePhoto p : photos) sb.append(' ').append(p.getBitmap().getWidth()).append('x').append(p.getBitmap().getHeight());
        return sb.toString();
    }

    /**
     * Only addPhoto here; the SDK builder also has addPhotos and setPhotos.
     */
    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(photos);
        }
    }
}

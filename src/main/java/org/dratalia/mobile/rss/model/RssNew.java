/*
 * Serializable bean for one feed entry, with six nullable String fields read and written through
 * plain getters and setters. Equality and hash code both cover all six fields, so two entries are
 * equal only when each pair of fields is equal or both are null. Hash codes therefore stay
 * consistent with equals.
 */
package org.dratalia.mobile.rss.model;

import java.io.Serializable;

public class RssNew implements Serializable {
    private String title;
    private String link;
    private String description;
    private String category;
    private String pubDate;
    private String imageUrl;

    public RssNew() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a plain RssNew.
        if (o == null || getClass() != o.getClass()) return false;

        RssNew rssNew = (RssNew) o;

        // Each check is null-safe: two null fields count as equal, and a null paired with a
        // non-null field ends the comparison with false.
        if (title != null ? !title.equals(rssNew.title) : rssNew.title != null) return false;
        if (link != null ? !link.equals(rssNew.link) : rssNew.link != null) return false;
        if (description != null ? !description.equals(rssNew.description) : rssNew.description != null)
            return false;
        if (category != null ? !category.equals(rssNew.category) : rssNew.category != null)
            return false;
        if (pubDate != null ? !pubDate.equals(rssNew.pubDate) : rssNew.pubDate != null)
            return false;
        // The last field decides the result directly instead of through another early return.
        return imageUrl != null ? imageUrl.equals(rssNew.imageUrl) : rssNew.imageUrl == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0, so an entry with every field null hashes to 0.
        int result = title != null ? title.hashCode() : 0;
        // Each step multiplies by 31 and adds the next field; with only title set to "a" (hash 97)
        // the result is 97 × 31^5 = 2777027647, which wraps in int to -1517939649.
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (pubDate != null ? pubDate.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        return result;
    }
}

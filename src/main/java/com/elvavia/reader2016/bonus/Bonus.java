/*
 * Immutable description of a bonus (id, title, category, type, source, picto, page) that can be
 * passed through an Android Parcel. The parcel constructor reads fields in the same order that
 * writeToParcel writes them, with the type sent as its enum name. getSrcType maps the type to the
 * class of source object that the bonus data is expected to have.
 */
package com.elvavia.reader2016.bonus;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.elvavia.reader2016.articles.contentproviderutils.ContentSourceProvider;
import com.elvavia.reader2016.exceptions.ReaderExceptions;
import com.elvavia.reader2016.media.MiscMediaView;
import com.elvavia.reader2016.media.SlideshowMediaView;

public class Bonus implements android.os.Parcelable{
    public final String id;
    public final String title;
    public final String category;
    public final BonusType type;
    public final String src;
    public final String picto;
    public final int page1based;

    public Bonus(String id, String title, String category, BonusType type, String src, String picto, int page1based) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.type = type;
        this.src = src;
        this.picto = picto;
        this.page1based = page1based;
    }

    /**
     * Parcel values are positional, so these reads must match the write order in writeToParcel
     * exactly; moving one field shifts every later one.
     */
    protected Bonus(Parcel in) {
        id = in.readString();
        title = in.readString();
        category = in.readString();
        // valueOf throws IllegalArgumentException for a string that is not a constant name;
        // writeToParcel sends type.name(), so a round trip restores the same constant.
        type = BonusType.valueOf(in.readString());
        src = in.readString();
        picto = in.readString();
        page1based = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(category);
        dest.writeString(type.name());
        dest.writeString(src);
        dest.writeString(picto);
        dest.writeInt(page1based);
    }

    @SuppressWarnings("unused")
    public static final Creator<Bonus> CREATOR = new Creator<Bonus>() {
        @Override
        public Bonus createFromParcel(Parcel in) {
            return new Bonus(in);
        }

        @Override
        public Bonus[] newArray(int size) {
            return new Bonus[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Returns String for both link types, ContentSaver for video, audio and quiz, Bitmap for
     * images, and nested data types for misc files and slideshows. Every current constant has a
     * case, so the default only fires for a constant added later; a null type throws
     * NullPointerException at the switch.
     */
    public Class<?> getSrcType() {
        switch (type){
            case EMBEDDED_LINK:
            case EXTERNAL_LINK:
                return String.class;
            case VIDEO:
            case AUDIO:
            case QUIZZ:
                return ContentSourceProvider.ContentSaver.class;
            case MISC_FILE:
                return MiscMediaView.MiscFileProvider.class;
            case IMAGE:
                return Bitmap.class;
            case SLIDESHOW:
                return SlideshowMediaView.SlideshowData.class;
            default:
                throw new ReaderExceptions("No source type for bonus "+this);
        }
    }
}

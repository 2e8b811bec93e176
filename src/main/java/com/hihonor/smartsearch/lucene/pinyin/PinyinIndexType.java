/*
 * Holds mutable flags, all true by default, that MultiPinyinTokenFilter reads to choose which
 * pinyin tokens to emit. Initials need two flags: the first-letter flag fills the initials buffer,
 * and the pinyin-initial flag emits it.
 */
package com.hihonor.smartsearch.lucene.pinyin;

public final class PinyinIndexType {
    private boolean isFirstLetter = true;

    private boolean isFullPinyinLetter = true;

    /**
     * This flag controls both collecting and emitting full pinyin, so turning it off removes the
     * full-pinyin token entirely.
     */
    private boolean isFullPinyin = true;

    private boolean isPinyinInitial = true;

    public boolean getIsFirstLetter() {
        return isFirstLetter;
    }

    public void setIsFirstLetter(boolean isFirstLetter) {
        this.isFirstLetter = isFirstLetter;
    }

    public boolean getIsFullPinyinLetter() {
        return isFullPinyinLetter;
    }

    public void setIsFullPinyinLetter(boolean isFullPinyinLetter) {
        this.isFullPinyinLetter = isFullPinyinLetter;
    }

    public boolean getIsFullPinyin() {
        return isFullPinyin;
    }

    public void setIsFullPinyin(boolean isFullPinyin) {
        this.isFullPinyin = isFullPinyin;
    }

    public boolean getIsPinyinInitial() {
        return isPinyinInitial;
    }

    public void setIsPinyinInitial(boolean isPinyinInitial) {
        this.isPinyinInitial = isPinyinInitial;
    }

}

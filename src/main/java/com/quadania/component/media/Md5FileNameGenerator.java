package com.quadania.component.media;

/**
 * Cache file names for downloaded media: the MD5 of the url, as the image loader names its
 * disk-cache files.
 */
public class Md5FileNameGenerator {

    private static final com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator
            GENERATOR = new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator();

    public static String generate(String url) {
        return GENERATOR.generate(url);
    }
}

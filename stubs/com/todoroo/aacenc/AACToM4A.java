/*
 * Stand-in for android-aac-enc's AACToM4A (com.todoroo.aacenc, not served): puts an ADTS AAC
 * file into an M4A (MP4) container, handing the work to the served mp4parser (isoparser).
 */
package com.todoroo.aacenc;

import android.content.Context;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import java.io.FileOutputStream;
import java.io.IOException;

public class AACToM4A {

    public void convert(Context context, String inFile, String outFile) throws IOException {
        FileDataSourceImpl source = new FileDataSourceImpl(inFile);
        try {
            Movie movie = new Movie();
            movie.addTrack(new AACTrackImpl(source));
            Container mp4 = new DefaultMp4Builder().build(movie);
            try (FileOutputStream out = new FileOutputStream(outFile)) {
                mp4.writeContainer(out.getChannel());
            }
        } finally {
            source.close();
        }
    }
}

/*
 * Hosts a menu of demo buttons. Most buttons start another demo screen or pass an audio or video
 * URL to any app that handles ACTION_VIEW. The xml button runs a background task that loads
 * province, city and district lists from PCDManager and groups the cities and districts into maps.
 * The task then serializes a Province/City/District tree with XmlSerializer and writes the text to
 * datas.xml in the external Documents folder through writeToXml. A progress dialog opens in
 * onPreExecute and closes in onPostExecute, so it stays up through the load, the build and the
 * write.
 */
package com.quadania.component.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Xml;
import android.view.View;

import com.yixia.video.VedioPlayActivity;
import com.quadania.component.R;
import com.quadania.component.city.hand.PCDManager;
import com.quadania.component.city.model.CityModel;
import com.quadania.component.city.model.District;
import com.quadania.component.city.model.ProvinceModel;
import com.quadania.component.dialog.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every button uses this activity as its listener, so all clicks pass through the single
        // onClick below. A new id in the layout needs a line here and a branch there.
        findViewById(R.id.emoji).setOnClickListener(this);
        findViewById(R.id.richText).setOnClickListener(this);
        findViewById(R.id.audioPlay).setOnClickListener(this);
        findViewById(R.id.vedioPlay).setOnClickListener(this);
        findViewById(R.id.whiteList).setOnClickListener(this);
        findViewById(R.id.refresh).setOnClickListener(this);
        findViewById(R.id.little_vedio).setOnClickListener(this);
        findViewById(R.id.vedio_play).setOnClickListener(this);
        findViewById(R.id.progress_test).setOnClickListener(this);
        findViewById(R.id.swipe).setOnClickListener(this);
        findViewById(R.id.xml).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Branches compare view ids. The richText and whiteList branches do nothing, and so does
        // any id that has no branch.
        int id = v.getId();
        if (id == R.id.emoji) {
            Intent it = new Intent(MainActivity.this,EmojiActivity.class);
            startActivity(it);
        } else if (id == R.id.richText) {
            // nothing to do
        } else if (id == R.id.audioPlay) {
            Intent intent=new Intent(android.content.Intent.ACTION_VIEW);
            String url = "http://media.example:5080/vod2/audio/2015/2/7/1423276994379_audio.aac";
            intent.setDataAndType(Uri.parse(url),"audio/*");
            startActivity(intent);
        } else if (id == R.id.vedioPlay) {
            Intent intent2=new Intent(android.content.Intent.ACTION_VIEW);
            String url2 = "http://203.0.113.10:5080/vod2/video/doctor.mp4";
            intent2.setDataAndType(Uri.parse(url2),"video/*");
            startActivity(intent2);
        } else if (id == R.id.whiteList) {
            // nothing to do
        } else if (id == R.id.refresh) {
            startActivity(new Intent(this,RefreshActivity.class));
        } else if (id == R.id.little_vedio) {
            startActivity(new Intent(this,VedioActivity.class));
        } else if (id == R.id.vedio_play) {
            startActivity(new Intent(this,VedioPlayActivity.class));
        } else if (id == R.id.progress_test) {
            startActivity(new Intent(this,ProgressActivity.class));
        } else if (id == R.id.swipe) {
            startActivity(new Intent(this,SwipeActivity.class));
        } else if (id == R.id.xml) {
            doXMLTest();
        }
    }

    private void doXMLTest() {
        // A fresh task is created on every click because an AsyncTask instance can be executed
        // only once.
        new XMLTask().execute();
    }

    /**
     * Runs the XML export off the UI thread. Its Boolean result is whether writeToXml stored the
     * file.
     */
    class XMLTask extends AsyncTask<Void,Void,Boolean>{

        /**
         * Created in onPreExecute and dismissed in onPostExecute, both of which run on the UI
         * thread.
         */
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setTitle("loading ...");
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            PCDManager manager = PCDManager.getInstance();
            List<ProvinceModel> p =  manager.initPDatas(MainActivity.this);
            List<CityModel> c =  manager.initCDatas(MainActivity.this);
            List<District> d =  manager.initDDatas(MainActivity.this);
            // Parent key to child list, filled in one pass so each lookup in the nested loops
            // below is a map get rather than a scan.
            Map<String ,ArrayList<CityModel>> cmap = new HashMap<>();
            Map<String ,ArrayList<District>> dmap = new HashMap<>();

            ArrayList<CityModel> ld;
            // Cities are bucketed by getLetter, and the province loop looks these buckets up by
            // province getId. A city therefore appears only under a province whose id equals its
            // letter value. For example, cities with letters A, B, A give {A:[c1,c3], B:[c2]},
            // keeping list order.
            for (CityModel cc:c){
                ld = cmap.get(cc.getLetter());
                if (ld==null){
                    ld = new ArrayList<>();
                    ld.add(cc);
                    cmap.put(cc.getLetter(),ld);
                }else ld.add(cc);
            }

            ArrayList<District> lc;
            // Districts are bucketed by getLetter in the same way, and each city later fetches its
            // districts by getCode.
            for (District dd:d){
                lc = dmap.get(dd.getLetter());
                if (lc==null){
                    lc = new ArrayList<>();
                    lc.add(dd);
                    dmap.put(dd.getLetter(),lc);
                }else lc.add(dd);
            }

            XmlSerializer serializer = Xml.newSerializer();
            StringWriter writer = new StringWriter();
            try {
                serializer.setOutput(writer);
                // Declares utf-8 encoding with standalone set to true.
                serializer.startDocument("utf-8",true);
                serializer.startTag("","root");
                // Element order follows the order of PCDManager's lists. A province with no
                // matching bucket still gets an empty Province element, and a city with no
                // districts gets an empty City element.
                for (ProvinceModel pm:p){
                    serializer.startTag("","Province");
                    serializer.attribute("","name",pm.getName());
                    serializer.attribute("","id",pm.getId());
                    List<CityModel> datasc;
                    datasc = cmap.get(pm.getId());
                    if (datasc!=null)
                    for (CityModel cmodel: datasc){
                        serializer.startTag("","City");
                        serializer.attribute("","name",cmodel.getName());
                        // City and District elements put their code in the id attribute, whereas
                        // Province uses getId.
                        serializer.attribute("","id",cmodel.getCode());
                        List<District> datasd;
                        datasd = dmap.get(cmodel.getCode());
                        if (datasd!=null)
                        for (District dmodel: datasd){
                            serializer.startTag("","District");
                            serializer.attribute("","name",dmodel.getName());
                            serializer.attribute("","id",dmodel.getCode());
                            serializer.endTag("","District");
                        }
                        serializer.endTag("","City");
                    }
                    serializer.endTag("","Province");
                }
                serializer.endTag("","root");
                serializer.endDocument();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The file write also runs on this background thread, which keeps disk I/O off the UI
            // thread.
            return writeToXml(writer.toString());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The dialog is dismissed whether the write succeeded or not.
            dialog.dismiss();
        }
    }

    private boolean writeToXml(String result){
        try {
            // The target is datas.xml inside the Documents folder at the external storage root.
            // FileOutputStream is opened without append, so an existing file is overwritten.
            File file = new File(Environment.getExternalStorageDirectory()+File.separator
                    +Environment.DIRECTORY_DOCUMENTS+"/datas.xml");
            OutputStream outputStream = new FileOutputStream(file);
            OutputStreamWriter outWriter = new OutputStreamWriter(outputStream);
            try {
                outWriter.write(result);
                outWriter.close();
                outputStream.close();
                // True only after the write and both closes complete.
                return true;
            } catch (IOException e) {
                // On a write failure both streams are closed on a best-effort basis, and control
                // falls through to return false.
                try { outWriter.close(); } catch (IOException ignored) { }
                try { outputStream.close(); } catch (IOException ignored) { }
            }
        } catch (Exception e) {
        }
        // Reached on any failure, including a stream that cannot be opened because the folder or
        // storage is unavailable.
        return false;
    }



}

/*
 * Reads the bundled city and province XML assets into model lists and looks up one city by its
 * code. The two list loaders stream their asset through a SAX parser into a handler and return
 * that handler's list. getCityData instead builds a DOM of the city asset, queries it with XPath
 * through selectSingleNode and maps the hit with element2City. Nothing is cached: each call
 * reopens and reparses its asset, and every failure is printed and becomes a null result.
 */
package com.quadania.component.city;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadania.component.city.model.CityModel;
import com.quadania.component.city.model.ProvinceModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class ProvinceManager {

    /**
     * Created lazily by getInstance on first call; the instance holds no other state.
     */
    private static ProvinceManager instance;

    private static final String PROVINCE_DATA_ASSET_PATH = "common/province_data4.xml";
    private static final String CITY_DATA_ASSET_PATH = "common/province_data3.xml";
    private static final String CITY_NAME_XPATH_FORMAT = "/root/city[@name='%s']";
    private static final String CITY_CODE_XPATH_FORMAT = "/root/city[@code='%s']";

    /**
     * Returns the one shared instance, creating it the first time it is requested.
     */
    public static ProvinceManager getInstance() {

        if (instance == null) {

            instance = new ProvinceManager();

        }

        return instance;

    }

    /**
     * Parses the city asset with a SAX parser and returns the list the handler built, or null if
     * opening or parsing throws anything, since every Throwable is caught here.
     */
    public List<CityModel> initCityDatas(Context context) {

        List<CityModel> cityList = null;

        AssetManager assets = context.getAssets();

        try {

            InputStream input = assets.open(CITY_DATA_ASSET_PATH);

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();

            // 解析xml
            SAXParser parser = spf.newSAXParser();

            CityXmlParserHandler handler = new CityXmlParserHandler();

            // Parsing runs synchronously, so the handler's list is complete once this returns.
            parser.parse(input, handler);

            input.close();

            // 获取解析出来的数据
            cityList = handler.getDataList();

        } catch (Throwable e) {

            e.printStackTrace();

        }

        return cityList;

    }


    /**
     * Same steps as initCityDatas, applied to the province asset with the province handler;
     * returns null on any failure.
     */
    public List<ProvinceModel> initProvinceDatas(Context context) {

        List<ProvinceModel> pList = null;

        AssetManager assets = context.getAssets();

        try {

            InputStream input = assets.open(PROVINCE_DATA_ASSET_PATH);

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();

            // 解析xml
            SAXParser parser = spf.newSAXParser();

            ProvinceXmlParserHandler handler = new ProvinceXmlParserHandler();

            parser.parse(input, handler);

            input.close();

            // 获取解析出来的数据
            pList = handler.getDataList();

        } catch (Throwable e) {

            e.printStackTrace();

        }


        return pList;

    }


    /**
     * Finds the city whose code attribute equals cityCode by parsing the whole city asset into a
     * DOM and querying it; returns null when no element matches or parsing fails.
     */
    public CityModel getCityData(String cityCode, Context context) {

        // 含单引号的编码无法安全拼入XPath表达式
        if (cityCode != null && cityCode.indexOf('\'') >= 0) {

            // This null is the same result as a failed match, so callers cannot tell the two cases
            // apart.
            return null;

        }

        // 创建一个解析xml的工厂对象
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

        AssetManager asset = context.getAssets();

        CityModel cm = null;

        try {

            // 解析xml
            DocumentBuilder db = factory.newDocumentBuilder();

            // 打开要xml数据页面的xml文件
            Document xmldoc;

            // try-with-resources closes the stream once the DOM is built, even when parsing
            // throws.
            try (InputStream input = asset.open(CITY_DATA_ASSET_PATH)) {

                // 组装数据
                xmldoc = db.parse(input);

            }

            // 获取根元素
            Element root = xmldoc.getDocumentElement();

            // For cityCode 101 the query is /root/city[@code='101']; a null code is formatted as
            // the text null. Only the first match in document order is used.
            Element target = (Element) selectSingleNode(String.format(CITY_CODE_XPATH_FORMAT, cityCode), root);

            if (target != null) {

                cm = element2City(target);

            }


        } catch (ParserConfigurationException e) {

            e.printStackTrace();

        } catch (SAXException e) {

            e.printStackTrace();

        } catch (IOException e) {

            e.printStackTrace();

        }


        return cm;

    }



    /**
     * Builds a CityModel from the name, code and letter attributes of a city element.
     */
    private CityModel element2City(Element e){

        CityModel cm = new CityModel();

        cm.setName(e.getAttribute("name"));
        cm.setCode(e.getAttribute("code"));
        cm.setLetter(e.getAttribute("letter"));

        return cm;

    }


    /**
     * Evaluates an XPath expression against a node and returns the first match, or null when
     * nothing matches or the expression is invalid, in which case the error is printed.
     */
    private Node selectSingleNode(String express, Object source) {

        Node result = null;

        //创建一个XPathFactory
        XPathFactory xpathFactory = XPathFactory.newInstance();

        //创建一个XPath
        XPath xpath = xpathFactory.newXPath();

        try {

            // 根据表达式取节点对象
            result = (Node) xpath.evaluate(express, source, XPathConstants.NODE);

        } catch (XPathExpressionException e) {

            e.printStackTrace();

        }

        // return the node of the specified expression
        return result;

    }


}

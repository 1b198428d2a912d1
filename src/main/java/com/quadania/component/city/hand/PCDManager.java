/*
 * Loads province, city and district lists from three separate XML assets, each streamed through
 * its own SAX handler: PXmlParserHandler, CXmlParserHandler and DXmlParserHandler. The three init
 * methods share one pattern: open the asset, parse it synchronously, then return the handler's
 * list. They are independent, so they can be called in any order, and each call reparses its file.
 * Any Throwable during loading is printed and yields null instead of a list.
 */
package com.quadania.component.city.hand;

import android.content.Context;
import android.content.res.AssetManager;

import com.quadania.component.city.model.CityModel;
import com.quadania.component.city.model.District;
import com.quadania.component.city.model.ProvinceModel;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;

public class PCDManager {

    /**
     * Built lazily by getInstance; it carries no other state.
     */
    private static PCDManager instance;

    private static final String P_DATA_ASSET_PATH = "common/province_data/Provinces.xml";
    private static final String C_DATA_ASSET_PATH = "common/province_data/Cities.xml";
    private static final String D_DATA_ASSET_PATH = "common/province_data/Districts.xml";

    public static PCDManager getInstance() {

        if (instance == null) {

            instance = new PCDManager();

        }

        return instance;

    }

    /**
     * Reads the city asset; each City element becomes one CityModel, in file order. Returns null
     * when the asset cannot be opened or parsed.
     */
    public List<CityModel> initCDatas(Context context) {

        List<CityModel> cityList = null;

        AssetManager assets = context.getAssets();

        try {

            InputStream input = assets.open(C_DATA_ASSET_PATH);

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();

            // 解析xml
            SAXParser parser = spf.newSAXParser();

            CXmlParserHandler handler = new CXmlParserHandler();

            // The handler is filled during this call, so its list is complete once it returns.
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
     * Reads the province asset into ProvinceModel objects holding each Province element's name and
     * ID; returns null on failure.
     */
    public List<ProvinceModel> initPDatas(Context context) {

        List<ProvinceModel> cityList = null;

        AssetManager assets = context.getAssets();

        try {

            InputStream input = assets.open(P_DATA_ASSET_PATH);

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();

            // 解析xml
            SAXParser parser = spf.newSAXParser();

            PXmlParserHandler handler = new PXmlParserHandler();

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
     * Reads the district asset through DXmlParserHandler and returns its list, or null on failure.
     */
    public List<District> initDDatas(Context context) {

        List<District> cityList = null;

        AssetManager assets = context.getAssets();

        try {

            InputStream input = assets.open(D_DATA_ASSET_PATH);

            // 创建一个解析xml的工厂对象
            SAXParserFactory spf = SAXParserFactory.newInstance();

            // 解析xml
            SAXParser parser = spf.newSAXParser();

            DXmlParserHandler handler = new DXmlParserHandler();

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
     * Evaluates an XPath expression against a node and returns the first matching node, or null
     * when none matches or the expression is invalid, after printing the error.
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

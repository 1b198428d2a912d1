/*
 * SAX handler that turns each City element's attributes into a CityModel and collects them in
 * document order. startElement fills one reused working model, and endElement appends a new model
 * built from it. Each element's values are therefore taken before the next City start tag
 * overwrites them.
 */
package com.quadania.component.city.hand;

import android.util.Log;

import com.quadania.component.city.model.CityModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析xml文件的handler
 *
 */
public class CXmlParserHandler extends DefaultHandler {

    /**
     * 存储所有的解析对象
     */
    private List<CityModel> cityList = new ArrayList<>();

    public CXmlParserHandler() {

    }

    /**
     * Returns the live list, which is complete only after the parser has finished.
     */
    public List<CityModel> getDataList() {
        return cityList;
    }

    @Override

    public void startDocument() throws SAXException {
        // 文档开始时会触发这个方法

    }

    /**
     * Working model shared across elements; a missing attribute sets its field to null rather than
     * keeping the previous value.
     */
    CityModel cityModel = new CityModel();

    @Override

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // 开始下面的某个标签的时候会触发这个方法

        // qName 节点名
        // attributes 节点属性
        if (qName.equals("City")) {

            cityModel.setName(attributes.getValue("CityName"));
            cityModel.setCode(attributes.getValue("ID"));
            // The PID attribute is stored in the letter field.
            cityModel.setLetter(attributes.getValue("PID"));

            Log.d("ccc", cityModel.getName());
        }

    }


    @Override

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (qName.equals("City")) {
            cityList.add(new CityModel(cityModel));
        }

    }

    /**
     * Values come only from attributes, so element text is ignored.
     */
    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // 元素文本内容不做处理

    }

}

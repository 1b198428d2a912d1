/*
 * SAX handler that collects one ProvinceModel per Province element, taking the name from
 * ProvinceName and the id from ID. A single working model is filled at each start tag. A new model
 * built from it is appended at the matching end tag, keeping document order.
 */
package com.quadania.component.city.hand;

import android.util.Log;

import com.quadania.component.city.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析xml文件的handler
 *
 */
public class PXmlParserHandler extends DefaultHandler {

    /**
     * 存储所有的解析对象
     */
    private List<ProvinceModel> cityList = new ArrayList<>();

    public PXmlParserHandler() {

    }

    public List<ProvinceModel> getDataList() {
        return cityList;
    }

    @Override

    public void startDocument() throws SAXException {
        // 文档开始时会触发这个方法

    }

    /**
     * Reused across elements; an absent attribute sets the matching field to null rather than
     * keeping the previous value.
     */
    ProvinceModel cityModel = new ProvinceModel();

    @Override

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // 开始下面的某个标签的时候会触发这个方法

        // qName 节点名
        // attributes 节点属性
        if (qName.equals("Province")) {

            cityModel.setName(attributes.getValue("ProvinceName"));
            cityModel.setId(attributes.getValue("ID"));

            Log.d("ppp", cityModel.getName());
        }

    }


    @Override

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Elements with other names pass through, so only Province end tags add entries.
        if (qName.equals("Province")) {
            cityList.add(new ProvinceModel(cityModel));
        }

    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // 元素文本内容不做处理

    }

}

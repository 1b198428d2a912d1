/*
 * SAX handler that turns each "province" element into a ProvinceModel with its name and id
 * attributes and appends it to a list returned by getDataList. The list lives as long as the
 * handler, so a second parse adds to it.
 */
package com.quadania.component.city;

import com.quadania.component.city.model.ProvinceModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析省份xml文件的handler: 每个 province 节点的 name、id 属性
 */
public class ProvinceXmlParserHandler extends DefaultHandler {

    private List<ProvinceModel> provinceList = new ArrayList<>();

    public List<ProvinceModel> getDataList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        if (qName.equals("province")) {
            ProvinceModel provinceModel = new ProvinceModel();
            provinceModel.setName(attributes.getValue("name"));
            // An absent attribute gives null here; the id is kept as a string.
            provinceModel.setId(attributes.getValue("id"));
            provinceList.add(provinceModel);
        }
    }
}

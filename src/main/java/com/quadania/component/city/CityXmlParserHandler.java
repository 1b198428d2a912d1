/*
 * SAX handler that adds one CityModel per "city" element to a list, which is filled during parsing
 * and read afterwards through getDataList. The list is never cleared, so a second parse with the
 * same handler appends to the first result.
 */
package com.quadania.component.city;

import com.quadania.component.city.model.CityModel;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析城市xml文件的handler: 每个 city 节点的 name、code、letter 属性
 */
public class CityXmlParserHandler extends DefaultHandler {

    private List<CityModel> cityList = new ArrayList<>();

    public List<CityModel> getDataList() {
        return cityList;
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        // Matching is on qName; an absent attribute gives null, so that field of the model stays
        // null.
        if (qName.equals("city")) {
            CityModel cityModel = new CityModel();
            cityModel.setName(attributes.getValue("name"));
            cityModel.setCode(attributes.getValue("code"));
            cityModel.setLetter(attributes.getValue("letter"));
            cityList.add(cityModel);
        }
    }
}

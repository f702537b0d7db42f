/*
 * Renders two series through the script engine of VelneNoComponentD and checks image size, bar
 * heights, image-map areas and node info.
 */
package com.velneno.nh;

import static com.velneno.VelneNoTest.height;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.Test;

public class VelneNoComponentDTest {

	@Test
	public void rendersTwoSeriesOfBars() throws Exception {
		VelneNoComponentD component = new VelneNoComponentD();
		component.getEngine().eval("velneno.render({id: 'nh', width: 200, height: 150, data: {series: ["
				+ "{values: [2, 4], color: '#ff0000'}, {values: [4, 2], color: '#0000ff'}]}})");
		BufferedImage image = (BufferedImage) component.getImage();
		assertEquals(200, image.getWidth());
		assertEquals(150, image.getHeight());
		// Each unit of value is 17.5 px here, so 2 gives 35 and 4 gives 70; columns 58 and 82 hold
		// node 0's red and blue bars, 118 and 142 node 1's.
		assertEquals(35, height(image, 58, 0xff0000));
		assertEquals(70, height(image, 82, 0x0000ff));
		assertEquals(70, height(image, 118, 0xff0000));
		assertEquals(35, height(image, 142, 0x0000ff));
		// Two series of two nodes give four areas.
		assertEquals(4, component.getHtmlArea().split("<area shape=\"rect\"").length - 1);
		// The regex needs series 0's node 1 with value 4 before series 1's node 0 with value 4.
		assertTrue(component.getNodeInfo(), component.getNodeInfo().matches(
				".*\"series\":0,\"node\":1,\"value\":4.*\"series\":1,\"node\":0,\"value\":4.*"));
	}
}

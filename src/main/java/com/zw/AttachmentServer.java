/*
 * Starts a Netty TCP server inside a Spring context and builds the pipeline for each accepted
 * connection. main scans com.zw, takes this bean with its injected port, edition and handlers, and
 * binds with one NIO event loop group that both accepts connections and does their I/O. It then
 * blocks until the listening channel closes. For each new connection, initChannel puts a new
 * decoder and encoder ahead of the one shared AttachmentHandler. Every decoder gets the same
 * SubPackageDataManager bean, so split-message state is shared across all connections.
 */
package com.zw;

import com.zw.common.utils.JttProtocolTypeEnum;
import com.zw.handle.AttachmentHandler;
import com.zw.handle.SubPackageDataManager;
import com.zw.protocol.t808.coder.factory.T808Decoder;
import com.zw.protocol.t808.coder.factory.T808Encoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * The attachment server: port and JT/T 808 edition come from application.properties.
 */
@Component
@PropertySource("classpath:application.properties")
public class AttachmentServer extends ChannelInitializer<Channel> {

    private static final Logger log = LoggerFactory.getLogger(AttachmentServer.class);

    @Value("${server.port}")
    private int port;

    /**
     * Spring turns the property text into the enum by constant name, so the property must read
     * JT_2013 or JT_2019.
     */
    @Value("${jtt.protocol}")
    private JttProtocolTypeEnum protocolType;

    @Autowired
    private SubPackageDataManager subPackageDataManager;

    @Autowired
    private AttachmentHandler attachmentHandler;

    @Override
    protected void initChannel(Channel channel) {
        // The decoder is new per connection because it holds that connection's partial frames. The
        // handler goes last so that its ctx.writeAndFlush passes back through T808Encoder before
        // reaching the socket.
        channel.pipeline().addLast(new T808Decoder(subPackageDataManager, protocolType), new T808Encoder(),
                attachmentHandler);
    }

    public static void main(String[] args) throws InterruptedException {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.zw");
        AttachmentServer server = context.getBean(AttachmentServer.class);
        Channel channel = new ServerBootstrap().group(new NioEventLoopGroup())
                .channel(NioServerSocketChannel.class).childHandler(server).bind(server.port).sync().channel();
        log.info("附件服务已启动,端口:{},协议:{}", server.port, server.protocolType);
        // Keeps main blocked until the listening channel closes.
        channel.closeFuture().sync();
    }
}
